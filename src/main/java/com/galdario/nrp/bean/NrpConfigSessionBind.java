/*
 * Session attribute carrying a report table id plus a user code and name. When the container binds
 * it to or unbinds it from an HTTP session, it passes the event to the shared
 * NrpConfigSessionFactory, which tracks the open tables by rptableid. Changing rptableid while
 * bound changes the key the factory looks up on unbind.
 */
package com.galdario.nrp.bean;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class NrpConfigSessionBind implements Serializable, HttpSessionBindingListener{
		private String rptableid;
		private String ucode;
		private  String uname;
		public String getUname() {
            return uname;
        }
		public void setUname(String uname) {
            this.uname = uname;
        }
		public String getUcode() {
            return ucode;
        }
        public void setUcode(String ucode) {
            this.ucode = ucode;
        }
        public String getRptableid() {
		    return rptableid;
		}
		public NrpConfigSessionBind(String rptableid) {
		    super();
		    this.rptableid = rptableid;
		}
		public void setRptableid(String rptableid) {
		    this.rptableid = rptableid;
		}
		/**
		 * Called by the servlet container when this object is set as a session attribute.
		 */
		public void valueBound(HttpSessionBindingEvent event) {
			NrpConfigSessionFactory instance= NrpConfigSessionFactory.getInstance();
		    instance.valueBound(event, this);
	    }
		public void valueUnbound(HttpSessionBindingEvent event) {
			NrpConfigSessionFactory instance= NrpConfigSessionFactory.getInstance();
		    instance.valueUnbound(event, this);
	    }
}
