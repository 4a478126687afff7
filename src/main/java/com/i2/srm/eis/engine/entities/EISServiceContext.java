/*
 * Per-service context on EISBaseContext that carries two completion flags, the item IDs handled,
 * and the EISServiceOrder that decides which service runs next. Item IDs are kept both as a list
 * of strings and as one string, and each is set separately.
 */
package com.i2.srm.eis.engine.entities;

import java.util.ArrayList;

public class EISServiceContext extends EISBaseContext
{

	private ArrayList _itemIds;
	private boolean _bProcessComplete;
	private boolean _bInCompleteJobState;
	private EISServiceOrder _serviceOrder;
	private String sItemIDCollection;


	public EISServiceContext(EISContext ctx)
	{
		super(ctx);
	}


	public boolean isProcessComplete()
	{
		return _bProcessComplete;
	}


	public void setProcessComplete(boolean status)
	{
		_bProcessComplete = status;
	}


	public boolean IsJobInCompleteState()
	{
		return _bInCompleteJobState;
	}


	public void setInCompleteJobState(boolean status)
	{
		_bInCompleteJobState = status;
	}


	public ArrayList getItemIds()
	{
		return _itemIds;
	}


	public void addItemIds(String id)
	{
		// The list is created on the first add, so getItemIds returns null until an ID has been
		// added.
		if(_itemIds == null)
			_itemIds = new ArrayList();
		_itemIds.add(id);
	}


	public void setItemIdsCollection(String itemIdsCol)
	{
		sItemIDCollection = itemIdsCol;
	}


	public String getItemIdsCollection()
	{
		return sItemIDCollection;
	}


	public void setServiceOrder(EISServiceOrder serviceOrder)
	{
		_serviceOrder = serviceOrder;
	}


	public EISServiceOrder getServiceOrder()
	{
		return _serviceOrder;
	}


	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(_ctx.toString());
		// Each ID is followed by a comma, so IDs "1" and "2" print as "Item IDs:1,2,".
		buffer.append("Item IDs:");
		if(_itemIds != null)
		{
			for(int i = 0; i < _itemIds.size(); i++)
				buffer.append((String)_itemIds.get(i)).append(",");

		}
		return buffer.toString();
	}
}
