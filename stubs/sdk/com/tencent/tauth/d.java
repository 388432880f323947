// Stand-in for the QQ connect SDK (not served): an error QQ answers with (shrunk "d": a code, b message).
package com.tencent.tauth;

public class d {

    public int a;
    public String b;

    public d(int code, String message) {
        a = code;
        b = message;
    }
}
