/*
 * Gathers the request codes, service endpoints and app credentials used across the app as static
 * members.
 */
package com.talveren.tian.proposal.utils;

public class AllConstant {
    /**
     * The six codes are distinct ints from 1 to 6, so code that switches on them can tell each one
     * apart.
     */
    public static final int POSTLOGIN=1;
    public static final int GETSECTION=2;
    public static final int GETDEPARTMENT=3;
    public static final int POSTMAINDATA=4;
    public static final int POSTSAVEDATA=5;
    public static final int GETALLPROPOSAL=6;

    /**
     * These strings are static but not final, so any code may reassign them at runtime.
     */
    public static String LOGINURL = "https://mobileapi.company.example/wfApi/api/login";
    public static String DEPARTMENTURL="https://mobileapi.company.example/wfApi/api/Organization";
    public static String ORGANIZATIONURL="https://mobileapi.company.example/wfApi/api/Organization/";
    public static String VERSIONURL="https://mobileapi.company.example/wfApi/api/Version";
    public static  String ADVICEURL="https://mobileapi.company.example/wfApi/api/advice";
    public static String APPID="YOUR_APP_ID";
    public static String APPKEY="YOUR_APP_KEY";
    public static String APKAPPID="YOUR_APK_APP_ID";
    public static String APKAPPKEY="YOUR_APK_APP_KEY";
    public static String ADVICEURLNEW="https://mobileapi.company.example/wfapi/api/Business";
    public static  String QUERYPROPOSAL="https://mobileapi.company.example/wfApi/api/advice";
    public static String GETAPKURL="https://mobileapi.company.example/wfapi/api/DataForm/4054";
    /**
     * This one ends with an empty businessID query value, so the ID must be appended before use.
     */
    public static String UPDATEPROPOSAL="https://mobileapi.company.example/wfapi/api/Business?wfID=914&businessID=";
}
