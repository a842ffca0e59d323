package com.garnetor.security.jaas;

import java.util.Map;

import javax.security.auth.callback.Callback;

/**
 * Callback through which a CallbackHandler hands in the call-context map.
 */
public class CallContextCallback implements Callback
{
   private Map callContext = null;

   public Map getCallContext()
   {
      return callContext;
   }

   public void setCallContext(Map callContext)
   {
      this.callContext = callContext;
   }
}
