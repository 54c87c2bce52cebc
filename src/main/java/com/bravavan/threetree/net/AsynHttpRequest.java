/*
 * Sends form-encoded POST requests through a shared Volley queue and turns the server's JSON
 * envelope into typed callbacks. Both public httpPost overloads funnel into doPost, which may show
 * a ProgressDialog, tags the request with a random UUID and returns that tag so killRequset can
 * cancel it later. On a reply, RESULTCODE decides between onRequsetSuccess and onRequestFail.
 * Parse failures and transport errors go to the failure listener, or to
 * DefaultHttpRepErrorListener when none was passed. Const.isFresh is shared with callers: while it
 * is true no dialog is shown, and either callback resets it.
 */
package com.bravavan.threetree.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.bravavan.threetree.tools.Utils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * volley 进行网络请求的工具类
 * 所有 post方法 ，返回一个全球唯一标识符
 */
public class AsynHttpRequest
{

    /**
     * Gates printStackTrace in both callbacks; it is a mutable static, so changing it affects
     * every request issued afterwards.
     */
    public static boolean DEBUG = true;

    /**
     * 使用ProgressDialog显示loading，errorListener为空时采用默认的失败回调方式，显示错误提示
     */
    public static <T> String httpPost(final ProgressDialog pd,
            final Context context, final String url,
            final Map<String, String> reqBean, final Class<T> classz,
            final JsonHttpRepSuccessListener<T> successListener,
            final JsonHttpRepFailListener errorListener)
    {
        // Passes zero retries, so a request that times out fails after a single 30-second attempt.
        return doPost(pd, context, url, reqBean, classz, successListener,
                errorListener, 0);
    }

    /**
     * Same as above, but the caller chooses how many times Volley retries after a timeout before
     * the error callback runs.
     */
    public static <T> String httpPost(final ProgressDialog pd,
            final Context context, final String url,
            final Map<String, String> reqBean, final Class<T> classz,
            final JsonHttpRepSuccessListener<T> successListener,
            final JsonHttpRepFailListener errorListener, final int maxRepeatTimes)
    {
        return doPost(pd, context, url, reqBean, classz, successListener,
                errorListener, maxRepeatTimes);
    }

    /**
     * Builds and queues the request, then returns at once; the listeners run later on Volley's
     * delivery thread, which is the main thread by default.
     */
    private static <T> String doPost(final ProgressDialog pd,
            final Context context, final String url,
            final Map<String, String> reqBean, final Class<T> classz,
            final JsonHttpRepSuccessListener<T> successListener,
            final JsonHttpRepFailListener errorListener,
            final int maxRepeatTimes)
    {
        // While isFresh is true no dialog is shown; pd may also be null to run without any dialog.
        if (!Const.isFresh)
        {
            if (pd != null)
            {
                if (!pd.isShowing())
                {
                    pd.show();
                }
            }
        }
        Utils.logAll("REQUEST->" + url);
        RequestQueue rq = RequestQueueFactory.getInstance(context)
                .getRequestQueue();

        StringRequest gr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // isFresh is static, so a reply to any request clears it, not only a reply
                        // to the request issued during the refresh.
                        if (Const.isFresh)
                        {
                            Const.isFresh = false;
                        }
                        if (pd != null && pd.isShowing())
                        {
                            pd.dismiss();
                        }
                        Utils.logAll("RESPONSE->" + response);
                        try
                        {
                            // Whitespace around the body is trimmed first; a body that is not a
                            // JSON object throws here and lands in the catch below.
                            JSONObject jsonObj = new JSONObject(response
                                    .trim());
                            Object o;
                            // RESULT is read as a string and tokenized again, so a RESULT of
                            // "[1,2]" becomes a JSONArray and "abc" becomes a String; without a
                            // RESULT key the whole envelope is the payload.
                            if (jsonObj.has("RESULT")) {
                                o = (new JSONTokener(jsonObj.optString("RESULT")))
                                        .nextValue();
                            }else{
                                o =jsonObj;
                            }
                            
                            String statusStr = jsonObj.optString("RESULTCODE");
                            String description = jsonObj.optString("RESON");
                            if (successListener != null)
                            {
                                // Parsed before the 200 check, so a missing or non-numeric
                                // RESULTCODE throws NumberFormatException and is handled as a
                                // format error in the catch, not through onRequestFail.
                                int statusCode = Integer.parseInt(statusStr);
                                if ("200".equals(statusStr))
                                {
                                    // A RESULT of the literal null tokenizes to JSONObject.NULL
                                    // and is reported as success with a null payload.
                                    if (o != null && o != JSONObject.NULL)
                                    {
                                        if (o instanceof JSONObject)
                                        {
                                            // For the phone-check path the whole envelope is
                                            // handed over unconverted, so that listener must
                                            // accept a JSONObject as T.
                                            if (url
                                                    .contains(Const.CHECK_PHONE_URL))
                                            {
                                                successListener.onRequsetSuccess(
                                                        (T) jsonObj, description);
                                            }
                                            else
                                            {
                                                // Gson maps the object's JSON text onto classz; a
                                                // shape mismatch throws JsonSyntaxException, which
                                                // the catch below handles.
                                                successListener
                                                        .onRequsetSuccess(
                                                                new Gson()
                                                                        .fromJson(
                                                                                o.toString()
                                                                                        .trim(),
                                                                                classz),
                                                                description);
                                            }
                                        }
                                        else if (o instanceof JSONArray)
                                        {
                                            // Arrays are passed through unconverted; classz is
                                            // ignored for them.
                                            successListener.onRequsetSuccess(
                                                    (T) o, description);
                                        }
                                        else
                                        {
                                            // Strings, numbers and booleans arrive as text; for
                                            // example, a RESULT of 5 is delivered as "5".
                                            successListener.onRequsetSuccess(
                                                    (T) o.toString(), description);
                                        }
                                    }
                                    else
                                    {
                                        successListener.onRequsetSuccess(null,
                                                description);
                                    }
                                    // 表明是返回指定类型的对象,此时不再详细对error进行验证处理
                                }
                                else
                                {
                                    // 请求成功后，检测状态码走错误回调
                                    successListener.onRequestFail(statusCode,
                                            description);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // This catch also receives exceptions thrown inside the success
                            // listener, which are then reported as a failed response with status
                            // 200.
                            if (DEBUG)
                            {
                                e.printStackTrace();
                            }
                            // 如果格式转换出错，则走内部异常流程
                            if (errorListener != null)
                            {
                                // isNoNet false with status 200 marks a format error rather than
                                // an HTTP error; the body bytes are passed for inspection, and
                                // headers are null.
                                errorListener.onError(false, 200, response.trim()
                                        .getBytes(), null);
                            }
                            else
                            {// 如果监听为空，则启用默认错误处理
                                new DefaultHttpRepErrorListener(context).onError(
                                        false, 200, response.trim().getBytes(), null);
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Cleared here as well, so a failed refresh does not leave later dialogs
                        // suppressed.
                        if (Const.isFresh)
                        {
                            Const.isFresh = false;
                        }
                        if (pd != null && pd.isShowing())
                        {
                            pd.dismiss();
                        }
                        if (DEBUG)
                        {
                            error.printStackTrace();
                        }

                        if (errorListener != null)
                        {
                            // networkResponse is set when the server answered with an error
                            // status; it is null for timeouts and lost connections, which are
                            // reported as isNoNet true with status -1.
                            if (error.networkResponse != null)
                            {// 有回应的情况
                                errorListener
                                        .onError(
                                                false,
                                                error.networkResponse.statusCode,
                                                error.networkResponse.data,
                                                error.networkResponse.headers);
                            }
                            else
                            {// 没有回应的情况
                                errorListener
                                        .onError(true, -1, null, null);
                            }
                        }
                        else
                        {// 如果监听为空，则启用默认错误处理
                            // This local variable hides the errorListener parameter, which is null
                            // on this branch.
                            DefaultHttpRepErrorListener errorListener = new DefaultHttpRepErrorListener(
                                    context);
                            if (error.networkResponse != null)
                            {// 有回应的状况下
                                errorListener
                                        .onError(
                                                false,
                                                error.networkResponse.statusCode,
                                                error.networkResponse.data,
                                                error.networkResponse.headers);
                            }
                            else
                            {// 没有回应的状况下
                                errorListener
                                        .onError(true, -1, null, null);
                            }
                        }
                    }
                })
        {
            // Volley encodes these pairs as the form POST body when it builds the request; the map
            // is read at that point, not copied here.
            protected Map<String, String> getParams()
                    throws AuthFailureError
            {
                return reqBean;
            }
        };
        // The UUID tag links this request to the string returned to the caller, which is the only
        // handle killRequset accepts.
        String requestNum = getUUID();
        // The request is queued with a 30 s initial timeout and a backoff multiplier of 2; each
        // retry adds twice the current timeout, so with one retry the second attempt waits 30000 +
        // 60000 = 90000 ms.
        gr.setTag(requestNum);
        // 设置30s超时；
        rq.add(gr.setRetryPolicy(
                new DefaultRetryPolicy(30 * 1000, maxRepeatTimes, 2.0f)));

        return requestNum;
    }

    /**
     * 强制停止网路请求
     */
    public static void killRequset(Context context, String tag)
    {
        // Uses the same queue as doPost; cancelAll drops every pending request carrying this tag,
        // and Volley delivers no callback for a cancelled request.
        RequestQueue rq = RequestQueueFactory.getInstance(context)
                .getRequestQueue();
        rq.cancelAll(tag);
    }

    /**
     * 获取 全球唯一标识符
     */
    public static String getUUID()
    {
        // A new random UUID in its 36-character text form, so tags from separate calls do not
        // collide in practice.
        return UUID.randomUUID().toString();
    }

}
