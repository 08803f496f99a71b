/*
 * Holds the server base addresses, endpoint paths and full page addresses the app uses. They are
 * public static fields and not final, so any code can repoint them at run time. Endpoint paths
 * carry no host, so a base address must go in front of each one, and each starts and ends with a
 * slash. The help addresses are built from the mobile-site fields while the class initializes, so
 * changing those fields later does not change the help addresses.
 */
package com.draveto.auto;

public abstract class ApiPaths {
    public static String autoApiBaseUrl = "https://auto-api.vendor-delta.example";
    /**
     * AppConstants.getFilePath appends an MD5 of this value to the file names it builds, so
     * reassigning it changes which files that method points to.
     */
    public static String preServerUrl = "http://pre2.vendor-alpha.example";
    public static String testServerUrl = "http://test2.vendor-beta.example";
    public static String bossServerUrl = "http://boss.vendor-beta.example";
    public static String websiteUrl = "http://www.vendor-gamma.example";
    /**
     * Read during class initialization to build prodHelpUrl, so it must stay declared above that
     * field; reassigning it later does not reach prodHelpUrl.
     */
    public static String websiteMobUrl = "http://ss.vendor-gamma.example/mob";
    /**
     * Read during class initialization to build qaHelpUrl, with the same ordering rule as
     * websiteMobUrl.
     */
    public static String bossMobUrl = "http://ss.vendor-beta.example/mob";

    public static String opaqueKey = "5A6J5B695LID6KG";
    public static int defaultLevel = 1;

    /**
     * Unlike most paths here, it carries its own service prefix, so it is the whole path after the
     * host.
     */
    public static String queryNodeRecordPath = "/oss/api/query_node_record/";
    public static String queryOrderCountPath = "/query_order_count/";
    public static String queryFinanceFlowTypeListPath = "/query_finance_flow_type_list/";
    public static String queryFinanceFlowListPath = "/query_finance_flow_list/";
    public static String appCarCheckPath = "/m/app-car-check/";
    public static String pushOrderImgToWechatUserPath = "/push_order_img2wechat_user/";
    public static String deletePicFromCouponPicpoolPath = "/delete_pic_from_coupon_picpool/";
    public static String editCollectOrderImgInfoPath = "/edit_collect_order_img_info/";
    public static String addPicToCouponPicpoolPath = "/add_pic_2_coupon_picpool/";
    /**
     * The version is part of the path string, as in the two reset-salesman paths below, so another
     * version would need a different string.
     */
    public static String dispatchOrderV1Path = "/dispatch_order_v1/";
    public static String ticketInputPath = "/ticket_input/";
    public static String resetEntityOrderSalesmanPath = "/reset_entity_order_salesman_v1/";
    public static String ticketEditPath = "/ticket_edit/";
    public static String resetServiceOrderSalesmanPath = "/reset_service_order_salesman_v1/";
    public static String queryTicketListPath = "/query_ticket_list/";
    /**
     * Carries a "/v2/" prefix, unlike the unversioned paths around it.
     */
    public static String queryEntityOrderAvailableRecordPath = "/v2/query_entity_order_available_record_app/";
    public static String queryOrderEvaluationListPath = "/query_order_evaluation_list/";
    // 手动出库
    public static String eoManualEntityOutPath = "/v2/eo_manual_entity_out/";

    public static String queryPayOrderStatDetailPath = "/query_pay_order_stat_detail/";
    public static String queryVipRightsListPath = "/query_vip_rights_list/";
    public static String queryShareholderQrcodePath = "/query_shareholder_qrcode/";
    public static String queryAllowPurchaseRightsListPath = "/query_allow_purchase_rights_list/";
    public static String querySysTipsListPath = "/query_sys_tips_list/";
    public static String queryRechargeRightsTimePath = "/query_recharge_rights_time/";
    public static String readSysTipPath = "/read_sys_tip/";
    public static String rechargeVipRightsPath = "/recharge_vip_rights/";
    public static String queryShopMainDataPath = "/query_shop_main_data/";

    // order module
    public static String createOrderPath = "/create_order/";
    public static String queryOrderStatPath = "/query_order_stat/";
    // vip member
    public static String allowSendCouponPath = "/allow_send_coupon/";

    // support
    public static String supportWechatImageUrl = "http://cdn.vendor-alpha.example/static/img/product/support-wechat.png";
    /**
     * A complete address, not a path, so no base address goes in front of it.
     */
    public static String financeFlowNoteHtmlUrl = "https://assets.vendor-epsilon.example/static/html/std-financeflow-note.html";

    public static String modifyCarPlateNumPath = "/modify_car_plate_num/";
    public static String modifyOrderWorkerPath = "/modify_order_worker/";

    // activity
    public static String queryActivityInfoPath = "/oss/api/query_activity_info/";
    /**
     * Shares the "/oss/api/" prefix with queryActivityInfoPath and the node-record path.
     */
    public static String statisticsActivityClickRatePath = "/oss/api/statistics_activity_click_rate/";
    public static String statisticsActivityKeepTimePath = "/oss/api/statistics_activity_keep_time/";

    // 添加/减少用户积分
    public static String addOrSubVipUserScorePath = "/add_or_sub_vip_user_score/";

    // 连锁营销
    public static String queryChainShopInfoListPath = "/backdoor/sys/query_chain_shop_info_list/";
    /**
     * Uses the "/system/" prefix, while the chain-shop list above uses the backdoor one.
     */
    public static String loginTargetChainShopPath = "/system/login_target_chain_shop/";
    public static String queryEmployedChainShopPath = "/system/query_employed_chain_shop/";
    public static String queryAllCouponPoolPicPath = "/query_all_coupon_pool_pic/";

    // 会员车辆列表
    public static String queryVipBindCarListPath = "/query_vip_bind_car_list/";

    // 读取系统消息提示
    public static String readAllSysTipPath = "/read_all_sys_tip/";

    // 修改开单人员
    public static String modifyOrderCreatorPath = "/modify_order_creator/";

    // 采购运费
    public static String addPurchaseShippingCostPath = "/add_purchase_shipping_cost/";
    /**
     * Spelled "del" in the path while the add path says "add"; the string has to match the server
     * path exactly.
     */
    public static String deletePurchaseShippingCostPath = "/del_purchase_shipping_cost/";

    // 服务项分类管理
    public static String addServiceCategoryPath = "/add_service_category/";

    /**
     * Counterpart of addServiceCategoryPath for product entities, with no comment heading of its
     * own.
     */
    public static String addEntityCategoryPath = "/add_entity_category/";

    // 车辆排队列表
    public static String queryQueueListPath = "/query_queue_list/";
    public static String removeQueuePath = "/remove_queue/";
    public static String editQueuePlateNumPath = "/edit_queue_plate_num/";
    /**
     * Together with postponeQueuePath, one of the two paths that change a vehicle's place in the
     * queue.
     */
    public static String moveQueueToLastPath = "/move_queue_to_last/";
    public static String postponeQueuePath = "/postpone_queue/";
    public static String createQueuePath = "/create_queue/";
    public static String finishQueuePath = "/finish_queue/";

    // 查询产品实体详情
    public static String queryInventoryEntityDetailPath = "/v2/query_inventory_entity_detail/";

    // 订单业务类型
    public static String queryOrderBizTypeListPath = "/query_order_biz_type_list/";
    public static String editOrderBizTypePath = "/edit_order_biz_type/";
    public static String deleteCollectOrderBizTypePath = "/delete_collect_order_biz_type/";

    // query order evaluation star
    public static String queryOrderEvaluationStarPath = "/query_order_evaluation_star/";

    // vip recharge item
    public static String vipRechargeItemPath = "/vip_recharge_item/";

    // replace entity order
    public static String replaceEntityOrderPath = "/replace_entity_order/";

    // check entity order is enough
    public static String checkEntityOrderEnoughPath = "/check_entity_order_enough/";

    // entity inventory search
    public static String entityInventorySearchPath = "/qsearch/api/v2/entity_inventory_search/";

    /**
     * Shares the "/backdoor/sys/" prefix with queryChainShopInfoListPath.
     */
    public static String backdoorPingPath = "/backdoor/sys/ping/";

    // help center pages on the mobile sites of the prod and qa directory servers
    public static String prodHelpUrl = websiteMobUrl + "/help/";
    /**
     * Worked example: websiteMobUrl ends in "/mob", so prodHelpUrl ends in "/mob/help/". This
     * field follows the same pattern from bossMobUrl.
     */
    public static String qaHelpUrl = bossMobUrl + "/help/";
    /**
     * Copies prodHelpUrl once, at class initialization. Sending the help center to the qa site
     * means assigning qaHelpUrl to this field, because changing prodHelpUrl afterwards does not
     * update it.
     */
    public static String helpCenterUrl = prodHelpUrl;

    // order commissions (提成): one JSON employee_list per order
    public static String entityOrderSaleDeductPath = "/edit_entity_order_sale_deduct/";
    public static String serviceOrderSaleDeductPath = "/edit_service_order_sale_deduct/";
    /**
     * Service orders have both a sale and an execution commission path; entity orders have only
     * the sale path.
     */
    public static String serviceOrderExeDeductPath = "/edit_service_order_exe_deduct/";
}
