package com.tencent.turingfd.sdk.antibot_oversea;

public class Cherry {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
