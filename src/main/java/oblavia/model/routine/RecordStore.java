/*
 * Shared static channel records, replaced on each OblaviaRunner run.
 */
package oblavia.model.routine;

import oblavia.model.data.ChannelData;

public class RecordStore {
	public static ChannelData[] records;
}
