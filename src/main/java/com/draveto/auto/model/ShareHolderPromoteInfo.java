package com.draveto.auto.model;

import java.util.List;

/**
 * Reply of query_shareholder_qrcode: the promotion url shown as a QR code and the shops it
 * covers.
 */
public class ShareHolderPromoteInfo {
    private String url;
    /**
     * Null when the reply omits the list.
     */
    private List<Shop_Info> shop_info_list;

    public String getUrl() {
        return url;
    }

    public List<Shop_Info> getShop_info_list() {
        return shop_info_list;
    }

    /**
     * Fields the reply omits stay null.
     */
    public static class Shop_Info {
        private String chain_name;
        private String chain_addr;

        public String getChain_name() {
            return chain_name;
        }

        public String getChain_addr() {
            return chain_addr;
        }
    }
}
