/*
 * Declares the Retrofit service for the map backend. Each method maps to one HTTP endpoint under
 * the base URL and returns an RxJava 1 Observable that makes the call when subscribed. Every call
 * sends the caller's Authorization header. The three POST methods send a RequestBody that the
 * caller builds and decode into BaseResponse wrappers. The three GET methods put the service id,
 * codes or coordinates into the URL path and decode into area beans or a raw JsonElement, so each
 * return type matches a different RxHelper deploy variant.
 */
package com.dradavo.maplibrary.network;

import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.FullAreaBean;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.bean.LegendBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit builds the implementation at runtime from these annotations and requires the base URL
 * to end in a slash; the relative paths here have no leading slash, so they are appended beneath
 * it.
 */
public interface ApiManage {

    /**
     * 获取图层文件信息
     *
     * @param authorization
     * @param body
     */
    @POST("msp/map/getPublicTree.do")
    Observable<BaseResponse<List<LayerBean>>> getLayerData(@Header("Authorization") String authorization,
                                                           @Body RequestBody body);

    /**
     * 获取图例信息
     *
     * @param authorization
     */
    @POST("msp/map/getLegend.do")
    Observable<BaseResponse<List<LegendBean>>> getLegendData(@Header("Authorization") String authorization,
                                                             @Body RequestBody body);

    /**
     * 获取在线图层数据
     *
     * @param authorization
     */
    @Headers("Content-Type: application/json")
    @POST("msp/map/getOnlineLayers.do")
    Observable<BaseResponse<JsonObject>> getMapSettingData(@Header("Authorization") String authorization,
                                                           @Body RequestBody body);


    /**
     * 获取下级区域列表
     *
     * @param serviceId  区域范围服务标识
     * @param parentCode 父级编码
     */
    @GET("msp/geoLocation/rest/zq/queryChild/{serviceId}/{parentCode}/0")
    Observable<FullAreaBean> getAreaData(@Header("Authorization") String authorization,
                                         @Path("serviceId") String serviceId,
                                         @Path("parentCode") String parentCode);

    /**
     * 按区域编码查询区域
     *
     * @param serviceId 区域范围服务标识
     * @param code      区域编码
     */
    @GET("msp/geoLocation/rest/zq/queryByCode/{serviceId}/{code}/1")
    Observable<AreaBean> getAreaDataByCode(@Header("Authorization") String authorization,
                                           @Path("serviceId") String serviceId,
                                           @Path("code") String code);


    /**
     * 根据经纬度查询区域范围
     *
     * @param lon 经度
     * @param lat 纬度
     */
    @GET("msp/geoLocation/rest/zq/queryAddressAll/{serviceId}/{lon}/{lat}")
    Observable<JsonElement> getAreaByLonLat(@Header("Authorization") String authorization,
                                            @Path("serviceId") String serviceId,
                                            @Path("lon") String lon,
                                            @Path("lat") String lat);

}
