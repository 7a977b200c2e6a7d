package com.telletix.data.swql;

/** Kind of sorting direction */
public enum SortDirection
	{
	Ascending,
	Descending
	}
