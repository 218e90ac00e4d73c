/*
 * Runs one HTTP request on an AsyncTask as soon as it is constructed, using the ralviza
 * HttpRequest library, and passes the response text to an OnGetResultInterface callback on the UI
 * thread. Constructors that take a param list send a POST with those params, and those that take
 * only a URL send a GET. The variants that take loadingText also build a MyLoadingDialog, shown
 * before the request and dismissed when it ends. The response passes through the shared result
 * field: the library listener writes it, doInBackground returns it and onPostExecute hands it on.
 */
package com.ixdevo.tips.mod.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.ralviza.request.HttpRequest;
import com.ralviza.request.Param;
import com.ralviza.request.RequesMode;
import com.ralviza.request.RequestListener;
import com.ixdevo.tips.mod.R;
import com.ixdevo.tips.mod.customview.MyLoadingDialog;

import java.util.ArrayList;

public class MyHttpRequest {
    Context context;
    String loadingText;
    /**
     * Written by the request listener from the background task and read in onPostExecute.
     */
    String result;
    String url;
    ArrayList<Param> listParam;
    private Dialog dialogLoading;
    private TextView txtLoading;
    private AlertDialog.Builder alertDialogBuilderLoading;
    private AlertDialog.Builder alertDialogBuilderFailed;
    private AlertDialog alertDialogFailed;
    OnGetResultInterface onGetResult;

    public MyHttpRequest(Context context, ArrayList<Param> listParam, String url, OnGetResultInterface onGetResultInterface) {
        this.context = context;
        this.listParam = listParam;
        this.url = url;
        this.onGetResult = onGetResultInterface;
        // No dialog is built here, so dialogLoading stays null and the pre and post steps skip the
        // dialog.
        new MyHttpPost().execute();
    }

    public MyHttpRequest(Context c, ArrayList<Param> listParam, String url, String loadingText, OnGetResultInterface onGetResultInterface) {
        this.context = c;
        this.listParam = listParam;
        this.url = url;
        this.loadingText = loadingText;
        this.onGetResult = onGetResultInterface;

        // initDialog must run before execute, because onPreExecute shows dialogLoading only when
        // it is non-null.
        initDialog();
        new MyHttpPost().execute();
    }

    public MyHttpRequest(Context context, String url, OnGetResultInterface onGetResultInterface) {
        this.context = context;
        this.url = url;
        this.onGetResult = onGetResultInterface;
        new MyHttpGet().execute();
    }

    public MyHttpRequest(Context context, String url, String loadingText, OnGetResultInterface onGetResultInterface) {
        this.context = context;
        this.url = url;
        this.loadingText = loadingText;
        this.onGetResult = onGetResultInterface;

        initDialog();
        new MyHttpGet().execute();
    }

    private class MyHttpPost extends AsyncTask<Object, Object, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the message is set and the dialog is
            // visible while the request runs.
            if (dialogLoading != null) {
                txtLoading.setText(loadingText);
                dialogLoading.show();
            }
        }

        @Override
        protected String doInBackground(Object... arg0) {
            HttpRequest<String> httpRequest;
            httpRequest = new HttpRequest<String>(true,
                    url,
                    RequesMode.Post,
                    new RequestListener() {
                        @Override
                        public void onError(String error) {
                            // A failure hands gotResult no body: an empty text, not the error.
                            result = "";
                        }

                        @Override
                        public void onFinish(Object r) {
                            result = r.toString();
                        }
                    });
            // The params are attached before execute so that they are sent with the POST.
            httpRequest.addParameterListParam(listParam);
            httpRequest.execute();
            // Returns whatever the listener stored in the shared field by the time execute
            // returns.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialogLoading != null) {
                dialogLoading.dismiss();
                // doInBackground returned this same field, so with or without a dialog the
                // callback receives the stored response text.
                MyHttpRequest.this.result = result;
            }
            // Runs after any loading dialog is dismissed, so the callback can show its own UI.
            onGetResult.gotResult(MyHttpRequest.this.result);
        }
    }

    private class MyHttpGet extends AsyncTask<Object, Object, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogLoading != null) {
                txtLoading.setText(loadingText);
                dialogLoading.show();
            }
        }

        @Override
        protected String doInBackground(Object... arg0) {
            HttpRequest<String> httpRequest;
            httpRequest = new HttpRequest<String>(true, url, RequesMode.Get, new RequestListener() {
                @Override
                public void onError(String error) {
                    result = "";
                }

                @Override
                public void onFinish(Object r) {
                    result = r.toString();
                }
            });
            httpRequest.execute();
            // Same pattern as the POST task, but no params are added, so only the URL is
            // requested.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialogLoading != null) {
                dialogLoading.dismiss();
                MyHttpRequest.this.result = result;
            }
            onGetResult.gotResult(MyHttpRequest.this.result);
        }
    }

    /**
     * The MyLoadingDialog replaces the AlertDialog just created from the builder, and txtLoading
     * points at its message view, which the tasks fill from loadingText.
     */
    public void initDialog() {
        alertDialogBuilderLoading = new AlertDialog.Builder(context);
        dialogLoading = alertDialogBuilderLoading.create();
        dialogLoading = new MyLoadingDialog(context, R.layout.dialog_loading);
        txtLoading = (TextView) dialogLoading.findViewById(R.id.txtLoadingMessage);

        alertDialogBuilderFailed = new AlertDialog.Builder(context);
        // On the retry dialog, YES dismisses it and starts a new POST with the stored URL and
        // params, and NO cancels it.
        alertDialogBuilderFailed.setTitle("Loading data failed")
                .setMessage("Retry")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogFailed.dismiss();
                        new MyHttpPost().execute();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogFailed.cancel();
                    }
                });
        alertDialogFailed = alertDialogBuilderFailed.create();
        // The retry dialog cannot be cancelled with back, so the user must choose YES or NO.
        alertDialogFailed.setCancelable(false);
    }

    /**
     * Receives the response body once per request run.
     */
    public interface OnGetResultInterface {
        void gotResult(String result);
    }
}
