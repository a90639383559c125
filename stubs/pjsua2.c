/* Stand-in for the native pjsua2 library: built into an empty libpjsua2.so so that
 * System.loadLibrary("pjsua2") succeeds. The Java classes in stubs/org/pjsip/pjsua2 do the work. */
