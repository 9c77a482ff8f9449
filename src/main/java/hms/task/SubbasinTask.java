/*
 * Adds one element to a basin model and gives it the stored description; the element is a subbasin
 * unless setScope changes the type before execute. The model is fetched from the basin proxy and
 * released in a finally block, so release happens even when addElement throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;

import java.util.concurrent.Callable;

public class SubbasinTask implements Callable
{
	private BasinModel3 basin;
	private String name;
	private String description;
	private ElementType scope;

	public SubbasinTask(BasinModel3 basin, String name, String description)
	{
		this.basin = basin;
		this.name = name;
		this.description = description;
		this.scope = ElementType.SUBBASIN;
	}

	public void setScope(ElementType scope)
	{
		this.scope = scope;
	}

	public Integer execute() throws Exception
	{
		try
		{
			BasinModel2 basinModel = basin.getModel();
			try
			{
				hms.model.basin.BasinElement2 element = basinModel.addElement(name, scope);
				// A null element only skips the description, and execute still returns 0.
				if (element != null)
					element.setDescription(description);
			}
			finally
			{
				basin.release();
			}
			return new Integer(0);
		}
		catch (Throwable e)
		{
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
