/*
 * A cooking-method group for a product: a named, sortable record that owns its list of
 * ProductMethodChooseData options and exposes them through PropertyMethodData. getName maps to
 * methodName and is kept out of fastjson output, so the name is serialized only once.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PropertyMethodData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.util.List;

public class ProductMethodData extends CateTableData implements PropertyMethodData,Comparable<ProductMethodData>
{
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection=BrilezoClassParser.getClassReflection(ProductMethodData.class);
	private long parentId;//上级id
	private int type=1;//类型 1单选 2多选
	private int sort;//排序
	private String methodName;
	private List<ProductMethodChooseData> chooseList;

	public ProductMethodData()
	{
		super(reflection);
	}

	public long getParentId()
	{
		return parentId;
	}
	
	public void setParentId(long parentId)
	{
		this.parentId = parentId;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}

	public int getSort()
	{
		return sort;
	}
	
	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public String getMethodName()
	{
		return methodName;
	}
	
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}
	
	@Override
	public List<ProductMethodChooseData> getChooseList()
	{
		return chooseList;
	}
	
	public void setChooseList(List<ProductMethodChooseData> chooseList)
	{
		this.chooseList = chooseList;
	}

	@Override
	@JSONField(serialize = false)
	public String getName()
	{
		return methodName;
	}

	//排序方法 由小到大
	@Override
	public int compareTo(ProductMethodData another)
	{
		// Ascending by sort; on equal sort the later createTime comes first, the reverse of
		// ProductData's tie rule. Example: sort 2 against sort 5 gives 5 − 2 = 3, so this returns
		// -1 and comes first. With equal sort and another created five minutes later, the
		// difference is positive and this returns 1, placing this after it.
		if (another==this)
		{
			return 0;
		}
		else if (this.sort==another.getSort())
		{
			// Equal sort and equal createTime compare as equal.
			long createTime=another.getCreateTime().getTime()-getCreateTime().getTime();
			if (createTime==0)
			{
				return 0;
			}
			else if (createTime>0)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			long index=another.getSort()-getSort();
			if (index==0)
			{
				return 1;
			}
			else if (index<0)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
	}
}
