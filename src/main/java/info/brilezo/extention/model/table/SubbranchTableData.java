/*
 * Holds one branch's dining-table record on top of the shared table-data base, and links tables
 * into combine and share groups kept as in-memory lists. Each new table starts as the only member
 * of both its combine list and its share list. toBeMainTable and toBeCombineTable then set the
 * combine id and parent link, while list membership is left to callers. compareTo gives the
 * display order by sort, then creation time, then id. syncTable copies the stored columns from
 * another instance of the same table, keeping this object's selection flags and group links.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 分店桌台表
 */
public class SubbranchTableData extends CateTableData implements Comparable<SubbranchTableData>
{
    /**
     * Built once per class from the class's fields; members marked BrilezoNotReflection are left out
     * of that field mapping.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(SubbranchTableData.class);

    public SubbranchTableData()
    {
        super(reflection);

        // shareTableDataList already exists here because its field initializer runs after
        // super(reflection) returns and before this body.
        shareTableDataList.add(this);

        // combineTableDataList has no initializer, so it is built here, making a new table the
        // sole member of its own combine group until a caller replaces the list.
        combineTableDataList = new ArrayList<SubbranchTableData>();
        combineTableDataList.add(this);
    }

    @JSONField(serialize = false) // 客户端不同步这字段
    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }
    @JSONField(serialize = false) // 客户端不同步这字段
    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * isUpdated has no serialize=false, unlike isSelected, so it still goes to JSON even though it
     * is left out of the reflection map; syncTable copies it.
     */
    public void setUpdated(boolean isUpdated)
    {
        this.isUpdated = isUpdated;
    }
    public boolean isUpdated()
    {
        return isUpdated;
    }

    @JSONField(serialize = false) // 客户端不同步这字段
    public boolean isTurnIsSelected() {
        return turnIsSelected;
    }
    @JSONField(serialize = false) // 客户端不同步这字段
    public void setTurnIsSelected(boolean turnIsSelected) {
        this.turnIsSelected = turnIsSelected;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getCombineId() {
        return combineId;
    }

    public void setCombineId(long combineId) {
        this.combineId = combineId;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getIsVirtual() {
        return isVirtual;
    }

    public void setIsVirtual(int isVirtual) {
        this.isVirtual = isVirtual;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getLowFeeType() {
        return lowFeeType;
    }

    public void setLowFeeType(int lowFeeType) {
        this.lowFeeType = lowFeeType;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getAllowAppoint() {
        return allowAppoint;
    }

    public void setAllowAppoint(int allowAppoint) {
        this.allowAppoint = allowAppoint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(int tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public BigDecimal getPayFee() {
        return payFee;
    }

    public void setPayFee(BigDecimal payFee) {
        this.payFee = payFee;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    @JSONField(serialize = false)
    public SubbranchTableData getParentData() {
        return parentData;
    }

    @JSONField(serialize = false)
    public void setParentData(SubbranchTableData parentData) {
        this.parentData = parentData;
    }

    /**
     * Returns the live list, so any change made through it alters this table's group directly.
     */
    @JSONField(serialize = false)
    public ArrayList<SubbranchTableData> getCombineTableDataList() {
        return combineTableDataList;
    }

    @JSONField(serialize = false)
    public void setCombineTableDataList(
            ArrayList<SubbranchTableData> combineTableDataList) {
        this.combineTableDataList = combineTableDataList;
    }

    @JSONField(serialize = false)
    public ArrayList<SubbranchTableData> getShareTableDataList() {
        return shareTableDataList;
    }

    public void setShareTableDataList(
            ArrayList<SubbranchTableData> shareTableDataList) {
        this.shareTableDataList = shareTableDataList;
    }

    public void setHasPreCheckout(int hasPreCheckout) {
        this.hasPreCheckout = hasPreCheckout;
    }

    public int getHasPreCheckout() {
        return hasPreCheckout;
    }

    /**
     * combineId 0 and a null parent mark a main table. The combine list is not touched, so callers
     * remove the table from the former main table's list themselves.
     */
    public void toBeMainTable()
    {
        setCombineId(0);
        setParentData(null);
    }

    /**
     * Only the id and parent link change; adding this table to mainTableData's
     * combineTableDataList is left to the caller.
     */
    public void toBeCombineTable(long id, SubbranchTableData mainTableData)
    {
        setCombineId(id);
        setParentData(mainTableData);
    }

	/**
	 * 桌子显示排序
	 */
	@Override
    public int compareTo(SubbranchTableData another)
	{
		if(another == this)
		{
			return 0;
		}
		else
		{
			// Order is sort ascending, then creation time ascending, then id ascending; with equal
			// sort, the table created earlier comes first.
			if (sort == another.getSort())
			{
				// A positive difference means another was created later, so this table sorts first
				// and the method returns -1.
				long createTime = another.getCreateTime().getTime() - getCreateTime().getTime();
				if (createTime > 0)
				{
					return -1;
				}
				else if (createTime == 0)
				{
					// Ids are subtracted, so ids far apart in sign could overflow the long. Equal
					// ids from two different objects compare as equal, so the order stays
					// symmetric then.
					long id = another.getId() - getId();
					if (id > 0)
					{
						return -1;
					}
					else if (id == 0)
					{
						return 0;
					}
					else
					{
						return 1;
					}
				}
				else
				{
					return 1;
				}
			}
			else
			{
				// Equal sorts never reach this branch, so it returns only 1 or -1. For example,
				// sort 2 against another's 5 gives 3, which is not negative, so the result is -1
				// and sort 2 comes first.
				long index = another.getSort() - getSort();
				if (index < 0)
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

	/**
	 * Assigns rather than clones, and always returns true. Selection flags, parent link and both
	 * group lists are left as they were; id and creation time are not set here.
	 */
	public boolean syncTable(SubbranchTableData targetTable)
	{
        setIsDelete(targetTable.getIsDelete());
        setFloorId(targetTable.getFloorId());
        setCombineId(targetTable.getCombineId());
        setShareId(targetTable.getShareId());
        setOrderId(targetTable.getOrderId());
        setIsVirtual(targetTable.getIsVirtual());
        setNum(targetTable.getNum());
        setPeopleCount(targetTable.getPeopleCount());
        setLowFeeType(targetTable.getLowFeeType());
        setFeeType(targetTable.getFeeType());
        setAllowAppoint(targetTable.getAllowAppoint());
        setStatus(targetTable.getStatus());
        setSort(targetTable.getSort());
        setTableStatus(targetTable.getTableStatus());
        setTableName(targetTable.getTableName());
        setTableCode(targetTable.getTableCode());
        setPayFee(targetTable.getPayFee());
        setFee(targetTable.getFee());
        setCode(targetTable.getCode());
        setActiveCode(targetTable.getActiveCode());
        setHasPreCheckout(targetTable.getHasPreCheckout());
        setUpdated(targetTable.isUpdated);

        // 桌台正常营业状态需要同步订单
        if(targetTable.getStatus() == 1)
        {
            // After this both tables refer to the same OrderInfoData object; for any other status
            // this table keeps its own order data.
            setOrderInfoData(targetTable.getOrderInfoData());
        }
        return true;
    }

	private long floorId;
	private long combineId;
	private long shareId;
	private long orderId;
	private int isVirtual;
	private int num;
    private int peopleCount;
    /**
     * A record that never sets these codes reads 1, not 0.
     */
    private int lowFeeType = 1;
    private int feeType = 1;
    private int allowAppoint = 1;
    private int status = 1;
    private int sort;
    private int tableStatus = 1;
    private int hasPreCheckout = 0;
    /**
     * Strings start empty and fees at the library zero, so a new table has no null name, code or
     * fee unless a setter passes null.
     */
    private String tableName = "";
    private String tableCode = "";
    private String code = "";
    private String activeCode = "";
	private BigDecimal payFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal fee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	@BrilezoNotReflection
	private boolean isSelected = false;
	@BrilezoNotReflection
	private boolean isUpdated = false;
    @BrilezoNotReflection
    private boolean turnIsSelected = false;
	
	/**
	 * Each table gets its own order object, so getOrderInfoData is non-null until replaced;
	 * syncTable may swap in the target's instance.
	 */
	@BrilezoNotReflection
	private OrderInfoData orderInfoData = new OrderInfoData();
	/**
	 * Null for a main table; toBeCombineTable points it at the main table.
	 */
	@BrilezoNotReflection
	private SubbranchTableData parentData;
	@BrilezoNotReflection
	private ArrayList<SubbranchTableData> combineTableDataList;
	@BrilezoNotReflection
	private ArrayList<SubbranchTableData> shareTableDataList = new ArrayList<>();
}
