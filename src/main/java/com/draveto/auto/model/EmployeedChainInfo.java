package com.draveto.auto.model;

import com.draveto.auto.main.data.model.SwitchShopInfo;

import java.util.List;

/**
 * Reply of system/query_employed_chain_shop: the chain shops the employee works in.
 */
public class EmployeedChainInfo {
    /**
     * Gson fills this from the reply key of the same name. It stays null when the reply has no
     * such key.
     */
    private List<SwitchShopInfo> employeed_chain_info;

    public List<SwitchShopInfo> getEmployeed_chain_info() {
        return employeed_chain_info;
    }
}
