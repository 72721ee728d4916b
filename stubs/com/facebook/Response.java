package com.facebook;

/** Stand-in for the sign-in SDK's response; the stand-in's answers carry nothing else */
public class Response {
}
