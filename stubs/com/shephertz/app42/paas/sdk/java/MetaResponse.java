// Stand-in for the App42 response base type; the project only imports it.
package com.shephertz.app42.paas.sdk.java;

public class MetaResponse {
}
