/*
 * Issues a four-digit code per HTTP session and checks submissions against it. genSRand draws each
 * digit from SecureRandom, stores a new SecCodeS holding the code and its creation time under one
 * session attribute (replacing any earlier code), and returns it. The overload also calls
 * SendSec2Mobile when the sendsms global flag is set. isValid later reads that attribute and uses
 * the instance's mismatch counter, which lives only in the session, to cap wrong attempts.
 */
package com.galdario.passport.seccode;

import com.altedor.software.tool.JGlobals;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class SecCodeS
	implements Serializable
{
	/**
	 * Lifetime of a code in milliseconds, measured from construction: 600000 ms is ten minutes.
	 */
	public static int ValidSpan = 600000;

	public static String SecCodeCONST = "SecCodeByOnce";
	public static final int INVALID_SESSION = -1;

	public static final int INVALID_TIMEOUT = -2;

	public static final int INVALID_BADCODE = -3;

	public static final int INVALID_MORECHECK = -4;
	public static final int VALID_OK = 1;

	public static String genSRand(HttpServletRequest request)
	{
		Random random = new SecureRandom();
		String sRand = "";
		for (int i = 0; i < 4; i++)
		{
			String rand = String.valueOf(random.nextInt(10));
			sRand = sRand + rand;
		}
		request.getSession().setAttribute(SecCodeCONST,
				new SecCodeS(sRand));
		return sRand;
	}

	public static String genSRand(HttpServletRequest request,String utel)
	{
		Random random = new SecureRandom();
		String sRand = "";
		for (int i = 0; i < 4; i++)
		{
			String rand = String.valueOf(random.nextInt(10));
			sRand = sRand + rand;
		}
		request.getSession().setAttribute(SecCodeCONST,
				new SecCodeS(sRand));
		
		if(JGlobals.getInstance().getBooleanValue("JGlobals.sendsms"))
		{
			SendSec2Mobile(utel, sRand);
		}
				
		return sRand;
	}
	
	public static void SendSec2Mobile(String utel, String sRand)
	{
		// SMS delivery is not implemented; the code is not written to the console
	}

	/**
	 * The creation time set here starts the ValidSpan countdown that isValid checks.
	 */
	public SecCodeS(String Code)
	{
		this.Code = Code;
		this.CTime = new Date();
	}
	/**
	 * Allowed mismatch count, loaded from JGlobals.checksecnum on the first isValid call and then
	 * shared by all sessions; -1 means not loaded yet, and a blank property gives 1.
	 */
	private static int checksecnum=-1;
	String Code;

	Date CTime;

	/**
	 * Returns VALID_OK or one of the negative INVALID_* codes; the checks run in order: session,
	 * timeout, mismatch limit, then code match.
	 */
	public static int isValid(HttpSession session, String Code)
	{
		
		if(checksecnum==-1)
		{
			String _checksecnum=JGlobals.getInstance().getProperty("JGlobals.checksecnum");
			if(StringUtils.isBlank(_checksecnum))
			{
				checksecnum=1;
			}
			else
			{
				// A non-numeric property throws NumberFormatException and leaves the value at -1,
				// so the next call reads it again.
				checksecnum=Integer.parseInt(_checksecnum);
			}
		}
		
		 Object o = session.getAttribute(SecCodeCONST);
		 if (o == null)
		 {
		   return INVALID_SESSION;
		}
		
		SecCodeS s = (SecCodeS)o;
		if (System.currentTimeMillis() - s.getCTime().getTime() > ValidSpan)
		{
			
		   return INVALID_TIMEOUT;
		}
		 // With the default limit of 1, the first two wrong codes raise the counter to 1 and then
		 // 2 and return INVALID_MORECHECK. From then on this check returns INVALID_BADCODE even
		 // for the right code, until genSRand stores a new code.
		 if (s.getChecknum() > checksecnum)
		 {
		   return INVALID_BADCODE;
		 }
		 // A null Code counts as a mismatch.
		 if (!s.getCode().equals(Code))
		 {
		   int _checknum=s.getChecknum();
		   if(_checknum>checksecnum)
		   {
		   return INVALID_BADCODE;
		  }else
		  {
			s.moreCheck();
			return INVALID_MORECHECK;
		}
		 }	
		return VALID_OK;
	}

	public void setCode(String Code){
		this.Code = Code;
	}

	public String getCode(){
		return this.Code;
	}

	public void setCTime(Date CTime){
		this.CTime = CTime;
	}

	public Date getCTime(){
		return this.CTime;
	}

	public SecCodeS()
	{
	}
	int checknum=0;
	public void moreCheck()
	{		
		checknum++;
	}

	
	public int getChecknum() {
		return checknum;
	}

	
	public void setChecknum(int checknum) {
		this.checknum = checknum;
	}


}
