/*
 * Obtains the device OAID through MdidSdkHelper and passes it to a MiitHelperListener. getDeviceID
 * starts the SDK with this object as its IIdentifierListener and only logs the init return code.
 * The ID itself arrives later in OnSupport, which reads the OAID, shuts the supplier down and
 * calls the listener with it, or with "" when the device is unsupported or the OAID is null.
 */
package com.cyvatix.childdraw.android.util.userid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    public interface MiitHelperListener {
        void callback(String oaid);
    }

    private MiitHelperListener mListener;

    public MiitHelper(MiitHelperListener listener) {
        mListener = listener;
    }

    /**
     * Maps the init return code to a log message. Codes outside the listed ones log an empty
     * message, and no code stops the call or reaches the listener.
     */
    public void getDeviceID(Context cxt) {
        int retCode = CallFromReflect(cxt);
        String errMsg = "";
        if (retCode == 1008612) {
            errMsg = "不支持的设备";
        } else if (retCode == 1008613) {
            errMsg = "加载配置文件出错";
        } else if (retCode == 1008611) {
            errMsg = "不支持的设备厂商";
        } else if (retCode == 1008614) {
            errMsg = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
        } else if (retCode == 1008615) {
            errMsg = "反射调用出错";
        }
        Log.e(this.getClass().getSimpleName(), "return value: " + retCode + " - " + errMsg);
    }

    /**
     * 通过反射方式初始化sdk
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 直接调用方式初始化sdk
     */
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    /**
     * With a null supplier or a null listener no callback is made, so the caller never gets an
     * answer. Otherwise exactly one listener callback fires per invocation.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }
        if (mListener == null) {
            return;
        }
        if (isSupport) {
            String oaid = supplier.getOAID();
            supplier.shutDown();
            if (oaid != null) {
                mListener.callback(oaid);
            } else {
                mListener.callback("");
            }
        } else {
            mListener.callback("");
        }
    }
}
