/*
 * Retrofit turns each method's map into url-encoded form fields and returns a cold Observable that
 * sends nothing until subscribed; RetrofitManagers.doRequest does the subscribing. Gson fills
 * BaseBean's data with the type in each signature: a String, one bean or a list of beans.
 */
package com.fenrolin.locationguard.utils.netutil;

import com.fenrolin.locationguard.bean.InfoBean;
import com.fenrolin.locationguard.bean.KanBean;
import com.fenrolin.locationguard.bean.NotifyBean;
import com.fenrolin.locationguard.bean.PayBean;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.wxpay.PrepayIdInfo;
import com.fenrolin.locationguard.wxpay.WeiXinConfig;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's calls: each posts the map as form fields to <base URL><method name>.
 */
public interface RequestService {
    @FormUrlEncoded
    @POST("getCode")
    Observable<BaseBean<String>> getCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("toLogin")
    Observable<BaseBean<UserBean>> toLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getphonebytoken")
    Observable<BaseBean<String>> getphonebytoken(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isVip")
    Observable<BaseBean<VipBean>> isVip(@FieldMap Map<String, String> map);

    /**
     * Data is a list of PayBean; if the answer has no data field, onSuccess receives null, not an
     * empty list.
     */
    @FormUrlEncoded
    @POST("getPayGuiGe")
    Observable<BaseBean<List<PayBean>>> getPayGuiGe(@FieldMap Map<String, String> map);

    /**
     * Data is read into PrepayIdInfo; if the server sends data in another shape, such as a bare
     * string, Gson fails and the error reaches the listener's onError instead of onSuccess.
     */
    @FormUrlEncoded
    @POST("toPrePay")
    Observable<BaseBean<PrepayIdInfo>> toPrePay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getWxConfig")
    Observable<BaseBean<WeiXinConfig>> getWxConfig(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addPersonGuiJi")
    Observable<BaseBean<String>> addPersonGuiJi(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addPerson")
    Observable<BaseBean<String>> addPerson(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getContracts")
    Observable<BaseBean<List<PersonBean>>> getContracts(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("deleteContracts")
    Observable<BaseBean<String>> deleteContracts(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("callContracts")
    Observable<BaseBean<String>> callContracts(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getNotify")
    Observable<BaseBean<List<NotifyBean>>> getNotify(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("passCommit")
    Observable<BaseBean<String>> passCommit(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("changeNotify")
    Observable<BaseBean<String>> changeNotify(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getCanKans")
    Observable<BaseBean<List<KanBean>>> getCanKans(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getShouHuList")
    Observable<BaseBean<List<PersonBean>>> getShouHuList(@FieldMap Map<String, String> map);

    /**
     * Unlike the list calls around it, data here is a single InfoBean object.
     */
    @FormUrlEncoded
    @POST("getNewNotify")
    Observable<BaseBean<InfoBean>> getNewNotify(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("editLatestAddress")
    Observable<BaseBean<String>> editLatestAddress(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("commitInfo")
    Observable<BaseBean<String>> commitInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("updateSelfName")
    Observable<BaseBean<String>> updateSelfName(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("addAddressWarn")
    Observable<BaseBean<String>> addAddressWarn(@FieldMap Map<String, String> map);
}
