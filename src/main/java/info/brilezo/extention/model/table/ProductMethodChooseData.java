/*
 * One selectable option of a cooking method, carrying its name, surcharge, sort and default flag
 * for the PropertyMethodChooseData contract. Its choose id is the table row id inherited from
 * CateTableData rather than a separate field, unlike ProductPropertyChooseData.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PropertyMethodChooseData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class ProductMethodChooseData extends CateTableData implements PropertyMethodChooseData
{
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection=BrilezoClassParser.getClassReflection(ProductMethodChooseData.class);
	private long methodId;//做法id
	private int defaultSelected;//是否默认选择
	private int sort;//排序
	private String chooseName="";
	private BigDecimal plusPrice=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//加价
	/**
	 * Selection state for screens, kept apart from the stored defaultSelected flag; its getter and
	 * setter are excluded from fastjson serialization.
	 */
	@BrilezoNotReflection
	private boolean selected=false;

	public ProductMethodChooseData()
	{
		super(reflection);
	}

	public long getMethodId()
	{
		return methodId;
	}
	
	public void setMethodId(long methodId)
	{
		this.methodId = methodId;
	}
	
	public int getDefaultSelected()
	{
		return defaultSelected;
	}
	
	public void setDefaultSelected(int defaultSelected)
	{
		this.defaultSelected = defaultSelected;
	}

	public int getSort()
	{
		return sort;
	}
	
	public void setSort(int sort)
	{
		this.sort = sort;
	}
	
	@Override
	public String getChooseName()
	{
		return chooseName;
	}
	
	public void setChooseName(String chooseName)
	{
		this.chooseName = chooseName;
	}
	
	@Override
	public BigDecimal getPlusPrice()
	{
		return plusPrice;
	}
	
	public void setPlusPrice(BigDecimal plusPrice)
	{
		this.plusPrice = plusPrice;
	}
	
	@Override
	@JSONField(serialize = false)
	public boolean isSelected()
	{
		return selected;
	}
	@Override
	@JSONField(serialize = false)
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * Returns the inherited row id, so callers matching by choose id are matching on the record's
	 * own id.
	 */
	@Override
	public long getChooseId()
	{
		return this.getId();
	}
}
