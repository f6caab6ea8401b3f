/*
 * Decides at launch whether to fetch remote settings before moving on to MainActivity. With a
 * mobile or Wi-Fi network connected or connecting, update() asks the server through Retrofit. A
 * 200 response with a body stores the ad ids in static fields that other screens read, starts both
 * ad SDKs, and passes the status code and version to askForeUpdate. That method either opens
 * MainActivity or reveals the update layout, whose Yes button opens the store page and whose No
 * button continues to MainActivity. With no network, a failed call or any other response,
 * MainActivity opens directly.
 */
package com.milaren.ninegridphotomaker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.milaren.ninegridphotomaker.update.ApiClient;
import com.milaren.ninegridphotomaker.update.ApiInterface;
import com.milaren.ninegridphotomaker.update.ResponseData;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {
    Button yesButton,noButton;
    RelativeLayout relativeLayout;

    public static String getStartappId() {
        return startappId;
    }

    public static void setStartappId(String startappId) {
        SplashScreen.startappId = startappId;
    }

    public static String getUnityId() {
        return unityId;
    }

    public static void setUnityId(String unityid) {
        unityId = unityid;
    }

    /**
     * Set only from a successful server response, so they stay null when the call fails or no
     * network was found. ShowImage compares getUnityId() with "0".
     */
    public static String unityId;
    public static String startappId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        yesButton=findViewById(R.id.yes_btn);
        noButton=findViewById(R.id.no_btn);
        relativeLayout=findViewById(R.id.update_lay);
        ConnectivityManager connManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTING counts too, so the request can be sent while a link is still coming up. If it
        // then fails, onFailure opens MainActivity.
        if(stateOf(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))== NetworkInfo.State.CONNECTED || stateOf(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))==NetworkInfo.State.CONNECTING
                || stateOf(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI))==NetworkInfo.State.CONNECTING|| stateOf(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI))==NetworkInfo.State.CONNECTED){

            update();
            // These buttons belong to update_lay, which askForeUpdate makes visible only when the
            // installed version name differs from the server's.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market: scheme opens a store app. When no activity handles it,
                    // ActivityNotFoundException leads to the web page for the same package
                    // instead. NO_HISTORY keeps the store screen out of the back stack, and the
                    // splash stays open behind it.
                    final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                    Intent j = new Intent(Intent.ACTION_VIEW,
                            marketUri);
                    j.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try{
                        startActivity(j);
                    }catch(ActivityNotFoundException e){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(SplashScreen.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else{
            Intent intent=new Intent(SplashScreen.this,MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * A network that the device lacks, such as mobile on a Wi-Fi-only tablet, counts as unknown.
     */
    private static NetworkInfo.State stateOf(NetworkInfo info){
        return info == null ? NetworkInfo.State.UNKNOWN : info.getState();
    }

    private void update(){
        // The call is asynchronous and its callbacks run later on the main thread. Until one of
        // them navigates, this activity stays on the splash layout.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseData> call = apiInterface.getupdate();
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                // Only a 200 with a body sets ids, starts the ad SDKs and checks for an update. In
                // every other case, as in onFailure, MainActivity opens without them.
                if(response.code()==200){
                    if (response.body() != null) {
                        setStartappId(response.body().getStartappid());
                        setUnityId(response.body().getUnityid());
                        StartAppSDK.init(SplashScreen.this, response.body().getStartappid(), true);
                        StartAppAd.disableSplash();
                        UnityAds.initialize(SplashScreen.this, response.body().getUnityid(), new UnityAdsListener());
                        askForeUpdate(response.body().getSuccess(), response.body().getVer());
                        return;
                    }
                }
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();
            }
        });

    }
    /**
     * suc chooses the mode: 0 always continues, 1 offers an optional update, and 2 forces it by
     * hiding No so only the store button remains. Versions are compared as exact strings, so "1.2"
     * against "1.2.0" counts as different and shows the prompt. Values other than 0, 1 and 2 match
     * no case and leave the splash as it is.
     */
    public  void askForeUpdate(Integer suc, String ver){
        // If the package lookup fails, this default is compared with the server's version.
        String verName = "1.0"; //default version name

        try {
            verName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        switch (suc){
            case 0:
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();
                break;
            case 1:
                if(!verName.equals(ver))
                {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                else{

                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                }
                break;
            case 2:
                if(!verName.equals(ver))
                {
                    relativeLayout.setVisibility(View.VISIBLE);
                    noButton.setVisibility(View.GONE);
                }
                else{
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                }
                break;
        }
    }
    /**
     * Initialization takes a listener. Every callback here is empty, so ad events are ignored.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }


}
