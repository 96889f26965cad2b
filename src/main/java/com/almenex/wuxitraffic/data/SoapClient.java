/*
 * Calls one method of a SOAP 1.1 web service at a fixed endpoint through ksoap2 and returns the
 * response body. Each map entry becomes a request property. I/O and XML errors are printed and
 * turned into null, and an empty response also gives null.
 */
package com.almenex.wuxitraffic.data;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapClient {
	public static SoapObject callWebService(String methodName, Map params) {
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			if (params != null) {
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry item = (Map.Entry) it.next();
					request.addProperty((String) item.getKey(), item.getValue());
				}
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Marks the envelope for a .NET service, which changes how ksoap2 encodes the request.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE("http://203.0.113.1:10086/BusTravelGuideWebService/bustravelguide.asmx?wsdl");
			// The SOAP action is the namespace followed by the method name, matching the namespace
			// of the request built above.
			ht.call("http://tempuri.org/" + methodName, envelope);

			if ((envelope.getResponse() != null) & (envelope.bodyIn != null)) {
				return (SoapObject) envelope.bodyIn;
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
