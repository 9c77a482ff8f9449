package hms.model.met.gridded;

import hms.model.data.DataSeriesModel;

// Properties of a candidate gage, based on distance calculations from a node.
class NodeCandidate
{
	/**
	 * Fields are filled in by IdwNode.addWeightedValues for a gage within the search radius.
	 */
	DataSeriesModel gage;
	int quadrant;
	double weight;
	double distance;
	
	// keep a pointer to the IdwNode
	final IdwNode node;
	
	NodeCandidate(IdwNode n)
	{
		node = n;	
	}

}
