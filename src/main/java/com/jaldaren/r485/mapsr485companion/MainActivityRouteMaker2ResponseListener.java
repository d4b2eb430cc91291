package com.jaldaren.r485.mapsr485companion;

import com.android.volley.Response;

import org.json.JSONObject;

/*
 * If the route calculation has succeeded, this Response.Listener will receive a 
 * JSON object. Here below, the listener just copies it in the main activity and 
 * launches a delayed task of processing said JSON object.
 */

class MainActivityRouteMaker2ResponseListener implements Response.Listener<JSONObject> {

    final MainActivityRouteMaker2 routeMaker;

    MainActivityRouteMaker2ResponseListener(MainActivityRouteMaker2 routeMaker) {
        this.routeMaker = routeMaker;
    }

    @Override
    public void onResponse(JSONObject result_openrouteservice) {
        routeMaker.result_openrouteservice = result_openrouteservice;
        // The field is set before posting, so the task that runs 300 ms later on the handler finds
        // it set. A second response within that window replaces the object before the first task
        // runs.
        routeMaker.handler.postDelayed(routeMaker.m_ProcessResult_openrouteservice_RunnableCode, 300);
    }
}
