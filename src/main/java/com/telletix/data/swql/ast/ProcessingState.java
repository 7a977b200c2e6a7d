/*
 * Holds a conceptual alias, a storage alias and a partition name as a value that changes only by
 * copying. Each Set method clones the current state, changes one field on the copy and returns the
 * copy, leaving the original as it was.
 */
package com.telletix.data.swql.ast;

public class ProcessingState {

	/**
	 * Shared instance with all three fields null; no public method changes its fields, so callers
	 * derive new states from it through the Set methods.
	 */
	private static final ProcessingState empty = new ProcessingState();

	public static ProcessingState getEmpty() {
		return empty;
	}

	private String conceptualAlias;
	private String storageAlias;
	private String partitionName;

	@Override
	public ProcessingState clone() {
		ProcessingState clone = new ProcessingState();
		clone.conceptualAlias = conceptualAlias;
		clone.storageAlias = storageAlias;
		clone.partitionName = partitionName;
		return clone;
	}

	public ProcessingState SetConceptualAlias(String conceptualAlias) {
		ProcessingState clone = clone();
		clone.conceptualAlias = conceptualAlias;
		return clone;
	}
	
	public ProcessingState SetStorageAlias(String storageAlias) {
		ProcessingState clone = clone();
		clone.storageAlias = storageAlias;
		return clone;
	}
	
	public ProcessingState SetPartitionName(String partitionName) {
		ProcessingState clone = clone();
		clone.partitionName = partitionName;
		return clone;
	}
	
	public String getConceptualAlias() {
		return conceptualAlias;
	}
	
	public String getStorageAlias() {
		return storageAlias;
	}
	
	public String getPartitionName() {
		return partitionName;
	}

}
