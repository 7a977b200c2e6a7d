package com.telletix.data.addons;

/**
 * Provides Reporting capability for indications originating from within a SWIS instance.
 * 
 */
public interface IIndicationReporter {
	/**
	 * Reports the indication to the pub/sub infrastructure
	 * 
	 * @param indicationType
	 * 			The Indication URI
	 * @param sourceInstance
	 * 			The property bag of the object details for which this indication is being fired, this is the old object for certain types of indications  ( ie. Modified/Deleted indications )
	 * @param modifiedProperties
	 * 			The modified properties property bag.  Used only by the Modified indication.
	 */
	void reportIndication(final String indicationType, final PropertyBag sourceInstance, final PropertyBag modifiedProperties);

}
