/*
 * Bundles order headers and order detail lines for a database update. Both lists start empty, so a
 * fresh instance yields two empty lists rather than null. Each setter replaces the whole list
 * reference rather than merging into it.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionUpdateDatabase {
    private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
    private ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }
}
