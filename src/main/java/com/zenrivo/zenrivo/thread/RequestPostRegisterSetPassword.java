package com.zenrivo.zenrivo.thread;

import android.os.AsyncTask;

import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;

public class RequestPostRegisterSetPassword extends AsyncTask<String, Integer,JSONObject> {
    private String password="";
    private String Token = "";
    private String email = "";
    public RequestPostRegisterSetPassword(String password,String Token,String email) {
        this.password=password;
        this.Token=Token;
        this.email=email;

    }

    protected JSONObject doInBackground(String... strs) {
        JSONObject json = null;
        try {
            JSONObject mobilejson=new JSONObject();
            mobilejson.put("password", password);
            String url = "http://staging.example/api/v1/auth/register";
            json=Util.makePostRequestwithtoken(mobilejson.toString(),url,Token,email);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
