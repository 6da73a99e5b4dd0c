/*
 * Runs the console subcommand that asks access control points to close. It reads the application
 * address, zone and point from the tokenizer and resolves the address to entities. For each
 * resolved CBusAccessControlApplication it calls closePoint, then either replies OK or sets an
 * error reply.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class AccessControlCloseAccessPointCommand
    extends Command
{
  public AccessControlCloseAccessPointCommand(){
    accessChecker = new AccessLevel(3);
    name = "Send a close request to the access control point";
    setHelp(new String[]
            {"syntax: ACCESSCONTROL CLOSE <application> <zone> <point>", "Send a close request to the access control point",
            "<application> must resolve to a valid Access Control application address.", "<zone> is the number of the Access Control Zone.", "<point> is the number of the Access Control Point."});
  }

  @Override
  protected final boolean execute(AccessContext paramAccessContext, StringTokenizer paramStringTokenizer, Response paramResponse){
    String s1;
    EntityList localEntityList;
    int i, j;
    // If any parsing helper below throws ArgException, the command stops here, before any close
    // request is sent.
    try{
      s1 = nextArgument(paramStringTokenizer);
      localEntityList = resolveObjects(s1, paramResponse, "<application>", paramAccessContext);
      // Zone and point are both accepted up to 255 here, but closePoint narrows them: zone 255
      // fails its range check and point 255 has no point object, so either case ends as a 408
      // reply.
      i = requireIntegerInRange(nextArgument(paramStringTokenizer), paramResponse, "<zone>", 0, 255);
      j = requireIntegerInRange(nextArgument(paramStringTokenizer), paramResponse, "<point>", 0, 255);
      checkNoExtraTokens(paramStringTokenizer, paramResponse);
    }
    catch (ArgException localArgException){
      return false;
    }
    // Each resolved entity is handled on its own, so an OK or an error reply is set once per
    // entity in the list.
    Enumeration localEnumeration = localEntityList.events.elements();
    while (localEnumeration.hasMoreElements()){
      ManagedObject localManagedObject;
      CBusAccessControlApplication localCBusAccessControlApplication;
      if ((localManagedObject = (ManagedObject)localEnumeration.nextElement()) instanceof CBusAccessControlApplication){
        localCBusAccessControlApplication = (CBusAccessControlApplication)localManagedObject;
        try{
          localCBusAccessControlApplication.closePoint(i, j, paramResponse.createResultInfo());
          sendOk(paramResponse);
        }
        catch (MethodParameterException localMethodParameterException1)
        {
          // Parameter errors and bad numbers both give code 405, while a MethodException, which
          // closePoint also uses for send failures, gives 408.
          paramResponse.setPendingReply(405, s1 + " (" + localMethodParameterException1.getMessage() + ")");        
		}
               catch (MethodException mex)
		{
                paramResponse.setPendingReply(408, s1 + " (" + mex.getMessage() + ")");        
                } 
                catch (NumberFormatException eee)
                {
                paramResponse.setPendingReply(405, s1 + " (" + eee.getMessage() + ")");        
                }
        
      }
      else{
        // Entities of any other type get code 402 with the raw address text, and no request is
        // sent for them.
        paramResponse.setPendingReply(402, s1);
      }
    }
    // False is returned on every path, after argument errors as well as after requests.
    return false;
  }
}
