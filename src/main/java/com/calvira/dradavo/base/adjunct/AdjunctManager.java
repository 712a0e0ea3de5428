/*
 * Process-wide registry that maps business flags to IAdjunctBusiness implementations and holds one
 * shared ICameraUI. Callers register implementations under flags, set a default, and then look one
 * up by flag. Flags match without regard to case, and an unregistered flag resolves to the
 * default.
 */
package com.calvira.dradavo.base.adjunct;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 现场照片管理器
 */
public class AdjunctManager {

    // 默认业务
    private IAdjunctBusiness defaultAdjunctBusiness;

    // 业务实现列表
    private Map<String, IAdjunctBusiness> adjunctBusinessMap = new HashMap<>();

    private static AdjunctManager instance;

    private ICameraUI cameraUI;

    private AdjunctManager() {
    }

    /**
     * Builds the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static AdjunctManager getInstance() {
        if (instance == null) {
            synchronized (AdjunctManager.class) {
                if (instance == null) {
                    instance = new AdjunctManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据业务标识，获取相应的业务处理实现类，未注册时返回默认业务
     *
     * @param flag 业务标识
     */
    public IAdjunctBusiness getAdjunctBusiness(String flag) {
        // A null or empty flag becomes the empty key, so toUpperCase never runs on null.
        if (TextUtils.isEmpty(flag)) {
            flag = "";
        }
        // Keys are stored upper-cased, so "order" and "ORDER" find the same entry.
        IAdjunctBusiness adjunctBusiness = adjunctBusinessMap.get(flag.toUpperCase());
        // Falls back to the default, which stays null until setDefaultAdjunctBusiness is called.
        return adjunctBusiness == null ? defaultAdjunctBusiness : adjunctBusiness;
    }

    /**
     * 注册业务处理实现
     *
     * @param businessFlag    业务标识
     * @param adjunctBusiness 具体的业务处理实现
     */
    public void registerAdjunctBusiness(String businessFlag, IAdjunctBusiness adjunctBusiness) {
        if (TextUtils.isEmpty(businessFlag)) {
            businessFlag = "";
        }
        // Registering the same flag again replaces the earlier implementation; registering null
        // makes lookups of that flag return the default.
        adjunctBusinessMap.put(businessFlag.toUpperCase(), adjunctBusiness);
    }

    public ICameraUI getCameraUI() {
        return cameraUI;
    }

    public IAdjunctBusiness getDefaultAdjunctBusiness() {
        return defaultAdjunctBusiness;
    }

    public void setCameraUI(ICameraUI cameraUI) {
        this.cameraUI = cameraUI;
    }

    public void setDefaultAdjunctBusiness(IAdjunctBusiness defaultAdjunctBusiness) {
        this.defaultAdjunctBusiness = defaultAdjunctBusiness;
    }
}
