package com.bradedex.privacy.agreement;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int Jk_AgreementcolorTransparent = 2130968576;
        private color() {
        }
    }

    public static final class dimen {
        public static final int jk_agreement_close = 2131034203;
        public static final int jk_agreement_title = 2131034204;
        public static final int jk_agreement_title_layout = 2131034205;
        private dimen() {
        }
    }

    public static final class drawable {
        public static final int jk_privacy_agreement_bg_1 = 2131099759;
        public static final int jk_privacy_agreement_bg_2 = 2131099760;
        public static final int jk_show_protocol_conetnt_agree_btn_bg = 2131099761;
        /**弹窗背景*/
        public static final int jk_show_protocol_content_dialog_bg = 2131099762;
        public static final int jk_show_protocol_content_top_bg = 2131099763;
        public static final int jk_show_protocol_content_unagree_btn_bg = 2131099764;
        private drawable() {
        }
    }

    public static final class id {
        public static final int LawWebView = 2131165187;
        public static final int LawWebView_PhoneBangHeight = 2131165188;
        public static final int WebViewClose = 2131165196;
        public static final int WebViewLoading = 2131165197;
        public static final int btn_jk_agree = 2131165237;
        public static final int btn_jk_unagree = 2131165238;
        public static final int btn_know = 2131165239;
        /**接受*/
        public static final int jk_agreement_accept = 2131165331;
        /**详情*/
        public static final int jk_agreement_details = 2131165332;
        /**拒绝*/
        public static final int jk_agreement_refused_to = 2131165333;
        public static final int jk_agreement_title_layout = 2131165334;
        public static final int jk_agreement_top = 2131165335;
        public static final int ll_jk_show_protocol_bottom = 2131165349;
        /**协议详情内容部分*/
        public static final int ll_jk_show_protocol_content = 2131165350;
        public static final int noNetWorkTipLy = 2131165357;
        public static final int refreshBtn = 2131165380;
        public static final int sv_jk_show_protocol_center = 2131165427;
        /**顶部的协议样式*/
        public static final int tv_jk_show_protocol_top = 2131165452;
        /**权限内容介绍*/
        public static final int tv_permission_desc = 2131165454;
        /**协议描述*/
        public static final int tv_protocol_desc = 2131165455;
        public static final int tv_protocol_style = 2131165456;
        private id() {
        }
    }

    public static final class layout {
        public static final int activity_first = 2131296284;
        public static final int jk_agreement_layout = 2131296291;
        /**权限弹框提示布局*/
        public static final int jk_dialog_layout_permission = 2131296293;
        public static final int jk_show_protocol_content_layout = 2131296294;
        public static final int the_law_webviewa = 2131296311;
        private layout() {
        }
    }

    public static final class mipmap {
        public static final int jk_agreement_accept = 2131361792;
        public static final int jk_agreement_background_bottom = 2131361793;
        public static final int jk_agreement_background_top = 2131361794;
        public static final int jk_agreement_close = 2131361795;
        public static final int jk_agreement_refused_to = 2131361796;
        public static final int webview_close = 2131361797;
        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427367;
        public static final int jk_error_html = 2131427370;
        public static final int jk_permission_desc = 2131427372;
        public static final int jk_permission_dialog_btn_text = 2131427373;
        public static final int jk_permission_dialog_title_text = 2131427374;
        public static final int jk_protocol_default_content = 2131427375;
        private string() {
        }
    }

    public static final class style {
        public static final int JK_PermissionTipsDialog = 2131493026;
        public static final int Jk_Agreement_Transparent = 2131493027;
        private style() {
        }
    }
}
