/* STAND-IN for the Vivo union SDK's missed-order handler: gets the paid, unreported orders (OrderResultInfo). */
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {

    void process(List orderResultInfos);
}
