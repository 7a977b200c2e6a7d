package com.telletix.data.swql;

/** Return format type*/
public enum ReturnFormat
	{
		/** Raw return format  */
		Raw,
		/** Return format in accordance with the requested format: XML or JSON */
		Auto;

		/**  default return clause type*/
		public static final ReturnFormat Default = Raw;
	}
