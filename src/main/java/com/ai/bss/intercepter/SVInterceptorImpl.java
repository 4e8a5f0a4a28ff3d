/*
 * Around-method interceptor that writes one trace message before and one after each intercepted
 * call. It does this only when debug logging is on and the target class name starts with
 * com.ai.bss. Both hooks read the session user for a trace id and a user id, which default to
 * empty strings, and serialize the call arguments into the message.
 */
package com.ai.bss.intercepter;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.service.proxy.interfaces.CustomAroundMethodInterceptor;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.ai.bss.model.log.Message;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SVInterceptorImpl  implements CustomAroundMethodInterceptor {
	
	private static Logger log = Logger.getLogger(SVInterceptorImpl.class);
    @Override
    public void beforeInterceptor(Object obj, String methodName,
            Object[] objectArray) throws Exception {
    	if(!log.isDebugEnabled()){
    		return;
    	}
    	if(!obj.getClass().getName().startsWith("com.ai.bss")){
    		return;
    	}
    	UserInfoInterface user=SessionManager.getUser();
    	String traceId="";
    	String userId="";
		if(user!=null){
			// TRACE_ID is read from the session user's attributes. A missing user or a missing
			// value leaves the id empty.
			traceId=user.get("TRACE_ID")!=null?user.get("TRACE_ID").toString():"";
			userId=user.getID()+"";
		}
    	// Here the serialized arguments go in the fourth Message.put slot, while afterInterceptor
    	// puts them in the fifth, so the two log lines can be told apart.
    	log.debug(Message.put(traceId, methodName,userId, BusinessObjectsSerializer.serialize(objectArray), null, null));
    }

    @Override
    public void afterInterceptor(Object obj, String methodName,
            Object[] objectArray) throws Exception {
    	if(!log.isDebugEnabled()){
    		return;
    	}
    	if(!obj.getClass().getName().startsWith("com.ai.bss")){
    		return;
    	}
    	UserInfoInterface user=SessionManager.getUser();
    	String traceId="";
    	String userId="";
		if(user!=null){
			traceId=user.get("TRACE_ID")!=null?user.get("TRACE_ID").toString():"";
			userId=user.getID()+"";
		}
    	log.debug(Message.put(traceId, methodName,userId, null,BusinessObjectsSerializer.serialize(objectArray), null));
    }
    
    @Override
    public void exceptionInterceptor(Object obj, String methodName,
            Object[] objectArray) throws Exception {
    }


    @Override
    public void init(HashMap map) throws Exception {
    }

}
