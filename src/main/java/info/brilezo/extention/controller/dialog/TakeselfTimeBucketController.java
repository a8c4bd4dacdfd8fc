/*
 * Dialog controller for choosing a start time and an end time of day, each edited through an hour
 * pane and a minute pane with plus and minus buttons and a text field. Both times are held in two
 * Calendars and mirrored in four int fields. setTime copies the Calendars into the ints and then
 * into the text fields, so every change passes through a Calendar first. onStartRepeat resets both
 * times to the current moment, onControl wires typing to inputTime and the buttons to changeTime,
 * and onSure passes the pair to the registered listener only when start is strictly earlier than
 * end.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.view.TimePane;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.Calendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

/**
 * 选择时间段界面
 */
public class TakeselfTimeBucketController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/takeself_time_bucket";

    private BrilezoDialog dialog;// 引用当前界面的实例对象

    @FXML
    private TimePane tpStartHour; // 开始时间-小时
    @FXML
    private TimePane tpStartMinute;// 开始时间-分钟
    @FXML
    private TimePane tpEndHour;// 结束时间-小时
    @FXML
    private TimePane tpEndMinute;// 结束时间-分钟

    /**
     * Hour and minute values read from the Calendars by setTime; the listeners and buttons use
     * them as the base for the next change.
     */
    private int startHour,startMinute,endHour,endMinute;
    private Calendar startCalendar,endCalendar;

    private TimeBucketConfirmListener timeBucketConfirmListener;// 设置选择时间的接口

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }
    /**
     * 设置默认选择时间
     * 调用设置时间框的方法
     */
    @Override
    protected void onStartRepeat() {
        // Each start resets both times to now; endCalendar is a clone so the two can then change
        // independently.
        startCalendar = Calendar.getInstance();
        // one instant for both, so equal times are equal to the millisecond
        endCalendar=(Calendar) startCalendar.clone();
        setTime();
    }
    private void setTime(){
        // Reads both Calendars before writing any text field, because each setText below can fire
        // the field listeners from onControl.
        startHour= startCalendar.get(Calendar.HOUR_OF_DAY);
        endHour= endCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute= startCalendar.get(Calendar.MINUTE);
        endMinute= endCalendar.get(Calendar.MINUTE);
        // Values are written without zero padding, so 9:05 shows as '9' and '5'.
        tpStartHour.getTextField().setText(String.valueOf(startHour));
        tpStartMinute.getTextField().setText(String.valueOf(startMinute));
        tpEndHour.getTextField().setText(String.valueOf(endHour));
        tpEndMinute.getTextField().setText(String.valueOf(endMinute));
    }
    // 改变时间的方法
    private void changeTime(Calendar calendar,int hour,int minutes,int field,int amount){
        // Rebuilds the Calendar on startCalendar's date with the given hour and minute, then adds
        // the step; seconds and milliseconds are left as they were. Calendar.add carries into
        // larger fields, so 23:00 plus one hour becomes 00:00 on the next day and 10:00 minus one
        // minute becomes 09:59.
        calendar.set(startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DAY_OF_MONTH),hour,minutes);
        calendar.add(field,amount);
        setTime();
    }
    // 改变时间的方法
    private void inputTime(Calendar calendar,int hour,int minutes,int field,int amount){
        // Same rebuild on startCalendar's date as changeTime but without a step, used for values
        // typed into the fields.
        calendar.set(startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DAY_OF_MONTH),hour,minutes);
        setTime();
    }
    /**
     * 设置监听器
     */
    @Override
    protected void onControl() {
        tpStartHour.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    // Hours above 23 fall back to the previous text; for example, a field showing
                    // '2' that becomes '25' keeps startHour at 2, and setTime writes '2' back into
                    // the field.
                    if(Integer.parseInt(newValue)>23){
                        startHour=Integer.parseInt(oldValue);
                    }else { startHour=Integer.parseInt(newValue); }
                    inputTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY,startHour); }
            }
        });
        tpStartMinute.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    // Minutes above 59 are rejected the same way, keeping the previous value.
                    if(Integer.parseInt(newValue)>59){
                        startMinute=Integer.parseInt(oldValue);
                    }else { startMinute=Integer.parseInt(newValue); }
                    inputTime(startCalendar, startHour, startMinute, Calendar.MINUTE,startMinute); }
            }
        });

        // The end fields follow the same rules on endCalendar, whose date is still taken from
        // startCalendar.
        tpEndHour.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    if(Integer.parseInt(newValue)>23){
                        endHour=Integer.parseInt(oldValue);
                    }else { endHour=Integer.parseInt(newValue); }
                    inputTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY,endHour); }
            }
        });
        tpEndMinute.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(!newValue.isEmpty()){
                    if(Integer.parseInt(newValue)>59){
                        endMinute=Integer.parseInt(oldValue);
                    }else { endMinute=Integer.parseInt(newValue); }
                    inputTime(endCalendar, endHour, endMinute, Calendar.MINUTE,endMinute); }
            }
        });

        // Each plus or minus button steps its Calendar field by one through changeTime, which
        // handles the carry into hours or days.
        tpStartHour.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, 1);
            }
        });
        tpStartHour.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.HOUR_OF_DAY, -1);
            }
        });
        tpStartMinute.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.MINUTE, 1);
            }
        });
        tpStartMinute.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(startCalendar, startHour, startMinute, Calendar.MINUTE, -1);
            }
        });

        tpEndHour.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, 1);
            }
        });
        tpEndHour.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.HOUR_OF_DAY, -1);
            }
        });
        tpEndMinute.getAdd().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.MINUTE, 1);
            }
        });
        tpEndMinute.getMinus().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeTime(endCalendar, endHour, endMinute, Calendar.MINUTE, -1);
            }
        });
    }

    /**
     * 确认时间段
     */
    @FXML
    public void onSure(){
        // 判断开始时间是否小于结束时间，并对监听设置时间的接口进行回调
        if(timeBucketConfirmListener!=null){
            // Compares epoch milliseconds, so equal times, as right after onStartRepeat, are
            // rejected. An end typed as 00:30 against a start of 23:30 is also rejected, since
            // inputTime puts both on startCalendar's date. With no listener registered, onSure
            // does nothing at all.
            if(startCalendar.getTime().getTime()<endCalendar.getTime().getTime()){
                // The listener receives this controller's own Calendar objects, not copies.
                timeBucketConfirmListener.onGetTime(startCalendar,endCalendar);
                dialog.close();
            }else{
                CateDialogHelper.getInstance().showToastDialog("开始时间必须小于结束时间", 1);
            }
        }
    }

    /**
     * 取消界面
     */
    @FXML
    public void onCancel(){
        if(dialog!=null){
            dialog.close();
        }
    }
    /**
     * 设置时间段接口
     */
    public void setOnTimeBucketConfirmListener(TimeBucketConfirmListener timeBucketConfirmListener){
        this.timeBucketConfirmListener = timeBucketConfirmListener;
    }

    /**
     * 选择时间段的接口
     */
    public interface TimeBucketConfirmListener{
        /**
         * 获取时间段的监听事件
         */
        void onGetTime(Calendar startCalendar,Calendar endCalendar);

    }

}
