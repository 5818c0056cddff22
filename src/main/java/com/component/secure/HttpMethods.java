package com.component.secure;

/**

 ------------------------------------------<p></p>
 This class is used to identify HTTP methods by their unique numeric indices.</p>
 <p>
 ➤ You can retrieve the method name (e.g., "GET", "POST") using the index values:<br>
 get method name(in upper case) <b> <code><u>methodName(1)</u></code> </b> to get "GET" as output<br>
 for <code><u>methodName(2)</u></code> "POST" will be returned.<p></p>

 Supported methods:</p>
 <pre>
 GET
 POST
 </pre>

 <h2>HttpMethods: HTTP Method Constants</h2>

 <p></p> 
 <p><b>methodName(int)</b> - Returns the method name for its index.</p>

 ------------------------------------------
 */

public abstract class HttpMethods {

	/**
	 * Index 1 gives "GET" and 2 gives "POST", matching RequestBuilder's method codes. Any other
	 * index raises a NullPointerException through throw null.
	 */
	public static String methodName(int no) {

		if (no == 1) return "GET";
		if (no == 2) return "POST";
		throw null;

	}

}
