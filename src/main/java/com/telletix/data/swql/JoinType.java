package com.telletix.data.swql;

/** Supported join types */
public enum JoinType
	{
	Inner,
	Left,
	Right,
	Full
	}
