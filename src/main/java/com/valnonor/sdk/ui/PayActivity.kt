/*
 * Runs one in-app purchase through the Myket billing client and reports the result to the SDK's
 * payment listener. onCreate reads the order details from the launching intent, fills the screen,
 * and then starts billing setup, which enables the pay button when it succeeds. A tap launches the
 * purchase flow, consumes the returned purchase, and sends it to ApiClient for server
 * verification. Setup, purchase, consume and verification results all end in notifyPaymentSuccess
 * or notifyPaymentFailure, which call the listener and close the activity.
 */
package com.valnonor.sdk.ui

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.valnonor.sdk.R
import com.valnonor.sdk.ValnonorSDKManager
import com.valnonor.sdk.domain.PaymentCallbackInfo
import com.valnonor.sdk.domain.PaymentErrorMsg
import com.valnonor.sdk.domain.ResultCode
import com.valnonor.sdk.util.ApiClient
import com.valnonor.sdk.util.ImageLoader
import com.valnonor.sdk.util.Logger
import com.valnonor.sdk.util.MResource
import com.valnonor.sdk.util.ResultCallback
import com.valnonor.sdk.view.LoadingDialog

import ir.myket.billingclient.IabHelper
import ir.myket.billingclient.util.Purchase

class PayActivity : BaseActivity() {
    lateinit var helper: IabHelper
    lateinit var tipView: TextView
    lateinit var btnPay: Button

    val layoutName: String get() = "ttw_charge"

    lateinit var context: FragmentActivity



    lateinit var productId:String

    lateinit var productName:String

    lateinit var roleId:String

    lateinit var serverId:String

    lateinit var productDesc:String

    lateinit var callbackUrl:String

    lateinit var attach:String

    var money: Double=0.0

    /**
     * Time in milliseconds of the last accepted pay tap. It starts at 0, so the first tap passes
     * the throttle.
     */
    private var lastClickTime = 0L

    var discount:Double = 1.0

    lateinit var loadDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        context.setContentView(MResource.getIdByName(context, "layout", layoutName))
        tipView = findViewById(R.id.tvvv)

        // initViews must run before initBilling, because the setup callback uses the lateinit
        // btnPay. In the other order, btnPay could still be unset when that callback arrives.
        initViews()
        initBilling()
    }


    fun verifyPurchase(purchase: Purchase) {
        // A new dialog is made for each verification and cannot be cancelled, so the user stays on
        // this screen until the server answers. Both callbacks dismiss it before reporting.
        loadDialog= LoadingDialog(this)
        loadDialog.setCancelable(false)
        loadDialog.setCanceledOnTouchOutside(false)
        loadDialog.show()
        ApiClient.getInstance(this).verifyPurchase(money,roleId,serverId, productName,productDesc,attach, purchase,object :ResultCallback<ResultCode>{
            override fun onSuccess(result: ResultCode) {
                loadDialog.dismiss()
                // Only code 1 counts as success. Any other code passes the server's msg on as a
                // failure.
                if (result.code==1){
                    notifyPaymentSuccess(result)

                }else{
                    notifyPaymentFailure(result.msg)
                }
            }

            override fun onError(e: Exception?) {
                loadDialog.dismiss()
                // Uses the localized "net_error" string when there is no exception or it has no
                // message.
                notifyPaymentFailure(e?.localizedMessage ?: ImageLoader.getString(this@PayActivity,"net_error"))
            }

        })
    }


    fun notifyPaymentSuccess(result: ResultCode) {
        Logger.msg("purchaseSucceed")
        val callbackInfo = PaymentCallbackInfo()
        callbackInfo.msg = result.msg
        callbackInfo.money = money
        ValnonorSDKManager.getInstance(this, null).getOnPaymentListener().paymentSuccess(callbackInfo)
        finish()
    }


    fun notifyPaymentFailure(msg: String) {

        Logger.msg("purchaseFailed")
        val errorMsg = PaymentErrorMsg()
        // The failure text is a fixed prefix followed by the given message, which may be a server,
        // billing or exception text.
        errorMsg.msg = "支付失败" + msg
        ValnonorSDKManager.getInstance(this, null).getOnPaymentListener().paymentError(errorMsg)
        finish()
    }



    // Returns true if called again within the given number of seconds since the last accepted call
    fun isTooFrequent(seconds: Int): Boolean {
        val now = System.currentTimeMillis()
        // Example with seconds = 2 and a last accepted tap at 10000 ms: a tap at 11500 gives 1500
        // < 2000, so it returns true and lastClickTime stays 10000. A tap at 12100 gives 2100, so
        // it returns false and records 12100. Rejected taps do not extend the window.
        return if (now - lastClickTime < seconds * 1000) {
            true
        } else {
            lastClickTime = now
            false
        }
    }



    fun initViews() {
        findViewById<ImageView>(R.id.clear).setOnClickListener { finish() }
        // Each string extra is forced non-null, so a missing one throws during onCreate. money and
        // discount fall back to 1.0 instead.
        productId = intent.getStringExtra("productId")!!
        Logger.msg("sku:"+productId)
        productName = intent.getStringExtra("productname")!!
        roleId = intent.getStringExtra("roleid")!!
        serverId = intent.getStringExtra("serverid")!!
        money = intent.getDoubleExtra("money",1.0)
        productDesc = intent.getStringExtra("productdesc")!!
        callbackUrl = intent.getStringExtra("fcallbackurl")!!
        attach = intent.getStringExtra("attach")!!
        discount = intent.getDoubleExtra("discount",1.0)
        findViewById<TextView>(R.id.tv_name).setText(productName)

        // The price and values views show the same formatted money.
        findViewById<TextView>(R.id.price).setText(  ImageLoader.formatMoney( money.toString()))
        findViewById<TextView>(R.id.values).setText( ImageLoader.formatMoney( money.toString()))


        btnPay = findViewById(R.id.btn_pay)
        btnPay.setOnClickListener {
             // Ignores taps that come within 2 seconds of the last accepted one.
             if (!isTooFrequent(2)) {
                 launchPurchase()
             }
        }
    }

    fun launchPurchase() {

        try {
            helper.launchPurchaseFlow(this, productId) {
                    result,
                    purchase ->

                Logger.msg("Purchase finished: $result" + "  purchase:" + purchase)
                if(result.isSuccess) {
                    Logger.msg("Purchase Success")
                    // The purchase is consumed before server verification. Verification uses the
                    // purchase passed back by the consume callback.
                    helper.consumeAsync(purchase) { consumed,  consumeResult->
                        if(consumeResult.isSuccess) {
                            verifyPurchase(consumed)
                        } else {
                            notifyPaymentFailure("Purchase finished: $result" + "\npurchase:" + consumed + "\n" + consumeResult.message)
                        }
                    }
                } else {
                    notifyPaymentFailure(result.message)
                }
            }
        } catch (e:IllegalStateException) {
            // The activity stays open here with no listener call, so the user can tap again.
            Toast.makeText(context, ImageLoader.getString( context,"支付打开提示"), Toast.LENGTH_SHORT).show()
            Logger.msg("正在运行"+ e.localizedMessage)
        }
    }

    fun initBilling() {
        val key = ValnonorSDKManager.getInstance(this,null).getMyKetKey()
        helper = IabHelper(this,key)
        helper.enableDebugLogging(true)
        // Setup runs asynchronously. On success the pay button is enabled; on failure the listener
        // is told and the activity finishes.
        helper.startSetup{ result ->
            if(result.isSuccess) {
                btnPay.setEnabled(true)
            } else {
                notifyPaymentFailure("Problem setting up in-app billing: " + result.message)
            }
        }
    }
}
