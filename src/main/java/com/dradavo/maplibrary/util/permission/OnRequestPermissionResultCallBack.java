package com.dradavo.maplibrary.util.permission;

import java.util.List;

/**
 * Result callback for PermissionUtil. Either list passed to onFailure may be empty.
 */
public interface OnRequestPermissionResultCallBack {
    /**
     * 请求权限成功；
     */
    void onSuccess();

    /**
     * 请求权限失败；
     * denied  已经请求过，拒绝过，且没有勾选不在提示，用户后续仍可以通过弹框继续授权
     * doNotAskAgain  已经请求过，拒绝过，且勾选不在提示，用户后续不会再提示请求授权
     *
     * @param denied        请求失败的权限组
     * @param doNotAskAgain 不再提示的权限组
     */
    void onFailure(List<String> denied, List<String> doNotAskAgain);
}
