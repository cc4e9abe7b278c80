/*
 * Reads typed HttpSession attributes for subclasses and logs a user out by clearing every
 * attribute and invalidating the session. Getters cast stored objects directly, so an attribute of
 * another type throws ClassCastException.
 */
package com.lanreza.framework.session;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionAb {
    protected static String getStringSessionValue(HttpSession  session, String key)
    {
        if (session == null)
        {
            return null;
        }
        else{
            Object obj = session.getAttribute(key);
            return (obj == null) ? null : (String)obj;
        }
    }

    protected static String[] getStringArraySessionValue(HttpSession  session, String key)
    {
        if (session == null)
        {
            return null;
        }
        else{
            Object obj = session.getAttribute(key);
            return (obj == null) ? null : (String[])obj;
        }
    }

    /**
     * A null session gives -1 while a missing attribute gives 0, letting callers tell the two
     * apart; getIntSessionValue follows the same convention.
     */
    protected static long getLongSessionValue(HttpSession session, String key)
    {
        if (session == null)
        {
            return -1;
        }
        else{
            Object obj = session.getAttribute(key);
            return (obj == null) ? 0 : (Long)obj;
        }
    }

    protected static int getIntSessionValue(HttpSession session, String key)
    {
        if (session == null)
        {
            return -1;
        }
        else{
            Object obj = session.getAttribute(key);
            return (obj == null) ? 0 : (Integer)obj;
        }
    }

    public static void logout(HttpServletRequest request){
        // getSession() creates a session when none exists, so this path always passes a non-null
        // session on.
        HttpSession session = request.getSession();
        logout(session);
    }

    public static void logout(HttpSession session)
    {
        if (session != null)
        {
            Enumeration<String> keys = session.getAttributeNames();
            while( keys.hasMoreElements() )
            {
                String name = keys.nextElement();
                // Setting an attribute to null removes it under the servlet API, before invalidate
                // discards the session itself.
                session.setAttribute(name , null );
            }
            session.invalidate();
        }
    }
}
