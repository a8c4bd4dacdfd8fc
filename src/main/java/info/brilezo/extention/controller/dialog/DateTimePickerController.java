/*
 * Runs a date-and-time picker dialog with five panes for year, month, day, hour and minute, each
 * with a text field and add/minus buttons. One shared Calendar holds the chosen moment, and the
 * five int fields cache its parts. Every edit rebuilds the Calendar from those fields and then
 * rewrites all five text fields from it through setTime. onStartRepeat resets the Calendar to now
 * and stores that moment in the cur fields; the text listeners use them as a floor, while the
 * buttons shift the Calendar by one unit with normal rollover. onSure hands the Calendar to the
 * registered listener and closes the dialog, but first checks the allowed range whenever a
 * controller of either of two other classes is registered.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.view.TimePane;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

/**
 * 日期时间选择器
 * 
 */
public class DateTimePickerController extends BrilezoDialogController {

public static String PANE_NAME = "dialog/date_time_picker";

/**
 * Dialog that wraps this controller, set through setBrilezoDialog; onSure and onCancel close it,
 * and only onCancel checks it for null first.
 */
private BrilezoDialog fastDialog;

@FXML
private TimePane timePnaeYear;
@FXML
private TimePane timePnaeMonth;
@FXML
private TimePane timePnaeDay;

@FXML
private TimePane timePnaeHour;
@FXML
private TimePane timePnaeMinutes;

/**
 * Created in onStartRepeat, so the listeners and buttons depend on that having run.
 */
private Calendar calendar; // 初始时间
/**
 * Cached parts of the calendar, with month zero-based as in Calendar.MONTH; a text listener
 * overwrites one of them and then inputTime rebuilds the calendar from all five.
 */
private int year;
private int month;
private int day;
private int hour;
private int minutes;

/**
 * Moment at which onStartRepeat last ran; a typed field is raised to its cur value only when every
 * larger field equals the current one.
 */
private int curYear;
private int curMonth;
private int curDay;
private int curHour;
private int curMinutes;

private DateTimePickerListener dateTimePickerListener;

/** 时间格式化类 */
private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
/**
 * pickedTime is the chosen moment cut to whole minutes by formatting and parsing with df;
 * latestTime is the end of the day three days from now.
 */
private Date pickedTime;
private Date latestTime;

/** 语言工具 */
private ResourceBundle rb;

@Override
protected void onCreate() {
	super.onCreate();
	// Bundle that supplies the toast texts shown by onSure.
	rb = CateAppManager.getInstance().getResourceBundle();
}

public BrilezoDialog getBrilezoDialog()
	{
		return fastDialog;
	}

	public void setBrilezoDialog(BrilezoDialog fastDialog)
	{
		this.fastDialog = fastDialog;
	}

@Override
protected void onStartRepeat() {
	// 初始化时间
	calendar = java.util.Calendar.getInstance();

	// Each call replaces the calendar with one at the current time, so any earlier choice is
	// dropped.
	curYear = calendar.get(Calendar.YEAR);
	curMonth = calendar.get(Calendar.MONTH);
	curDay = calendar.get(Calendar.DAY_OF_MONTH);
	curHour = calendar.get(Calendar.HOUR_OF_DAY);
	curMinutes = calendar.get(Calendar.MINUTE);

	setTime();
}

private void setTime() {
	// All five parts are read before any text is set, because each setText can fire that field's
	// listener, which calls inputTime and rebuilds the calendar from these fields; JavaFX fires no
	// change when the text is equal, so the nested refreshes stop once the fields match.
	year = calendar.get(Calendar.YEAR);
	month = calendar.get(Calendar.MONTH);
	day = calendar.get(Calendar.DAY_OF_MONTH);
	hour = calendar.get(Calendar.HOUR_OF_DAY);
	minutes = calendar.get(Calendar.MINUTE);

	timePnaeYear.getTextField().setText(String.valueOf(year));
	// Calendar months are zero-based, so MONTH 0 is shown as "1".
	timePnaeMonth.getTextField().setText(String.valueOf(month + 1));
	timePnaeDay.getTextField().setText(String.valueOf(day));
	timePnaeHour.getTextField().setText(String.valueOf(hour));
	timePnaeMinutes.getTextField().setText(String.valueOf(minutes));
}

/** 时间加减 */
private void changeTime(int type, int value) {
	// Calendar.add carries over into larger fields, e.g. day 31 December plus one day gives 1
	// January of the next year; this path applies no floor from the cur fields.
	calendar.set(year, month, day, hour, minutes);
	calendar.add(type, value);
	setTime();
}

/** 输入时间 */
private void inputTime(int type, int value) {
	// The listener has already stored its value in the cached fields, so type and value are not
	// read here. The Calendar is lenient by default, so a day past the month's end rolls forward,
	// e.g. February with day 31 in a non-leap year becomes 3 March.
	calendar.set(year, month, day, hour, minutes);
	setTime();
}

@Override
protected void onControl() {

	// 监听文本框值的变化
	timePnaeYear.getTextField().textProperty().addListener(new ChangeListener<String>() {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue,
				String newValue) {
			// Fewer than four digits are ignored so the user can clear the field and type a year
			// digit by digit; the cached year stays unchanged until the year is complete.
			if (newValue.length() >= 4) {
				// 只允许输入四个字符
				if (newValue.length() > 4) {
					// Putting oldValue back fires this listener again with four characters, so the
					// earlier year is parsed and applied again.
					timePnaeYear.getTextField().setText(oldValue);
					return;
				}
				// A past year is raised to the current one, e.g. typing 2019 when it is now 2024
				// stores 2024 and setTime writes it back.
				year = Integer.parseInt(newValue);
				if (year < curYear) {
					year = curYear;
				}
				inputTime(Calendar.YEAR, year);
			}
		}
	});

	timePnaeMonth.getTextField().textProperty().addListener(new ChangeListener<String>() {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue,
				String newValue) {
			if (!newValue.isEmpty()) {
				// A value over 12 keeps the month from the old text, e.g. typing "13" after "1"
				// keeps January.
				if (Integer.parseInt(newValue) > 12) {
					month = Integer.parseInt(oldValue) - 1;
				} else {
					month = Integer.parseInt(newValue) - 1;
				}
				// A month earlier than now is raised to the current month only within the current
				// year.
				if (month < curMonth && year == curYear) {
					month = curMonth;
				}
				inputTime(Calendar.MONTH, month);
			}
		}
	});

	timePnaeDay.getTextField().textProperty().addListener(new ChangeListener<String>() {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue,
				String newValue) {
			if (!newValue.isEmpty()) {
				// The limit is the length of the month currently in the calendar, e.g. 30 for
				// April, so "31" keeps the old day.
				if (Integer.parseInt(newValue) > calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					day = Integer.parseInt(oldValue);
				} else {
					day = Integer.parseInt(newValue);
				}
				if (day < curDay && month == curMonth && year == curYear) {
					day = curDay;
				}
				inputTime(Calendar.DAY_OF_MONTH, day);
			}
		}
	});

	// The add/minus buttons step the calendar by one unit through changeTime.
	timePnaeYear.getAdd().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.YEAR, 1);
		}
	});

	timePnaeMonth.getAdd().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.MONTH, 1);
		}
	});

	timePnaeDay.getAdd().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.DAY_OF_MONTH, 1);
		}
	});

	timePnaeYear.getMinus().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.YEAR, -1);
		}
	});

	timePnaeMonth.getMinus().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.MONTH, -1);
		}
	});

	timePnaeDay.getMinus().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.DAY_OF_MONTH, -1);
		}
	});

	timePnaeHour.getAdd().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.HOUR_OF_DAY, 1);
		}
	});

	timePnaeHour.getMinus().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.HOUR_OF_DAY, -1);
		}
	});

	timePnaeMinutes.getAdd().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.MINUTE, 1);
		}
	});

	timePnaeMinutes.getMinus().setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			changeTime(Calendar.MINUTE, -1);
		}
	});

	timePnaeHour.getTextField().textProperty().addListener(new ChangeListener<String>() {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue,
				String newValue) {
			if (!newValue.isEmpty()) {
				if (Integer.parseInt(newValue) > 23) {
					hour = Integer.parseInt(oldValue);
				} else {
					hour = Integer.parseInt(newValue);
				}
				// The current hour is a floor only when the date is today.
				if (hour < curHour && day == curDay && month == curMonth && year == curYear) {
					hour = curHour;
				}
				inputTime(Calendar.HOUR_OF_DAY, hour);
			}
		}
	});

	timePnaeMinutes.getTextField().textProperty().addListener(new ChangeListener<String>() {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue,
				String newValue) {
			if (!newValue.isEmpty()) {
				if (Integer.parseInt(newValue) > 59) {
					minutes = Integer.parseInt(oldValue);
				} else {
					minutes = Integer.parseInt(newValue);
				}
				// The current minute is a floor only when the date and hour match the current
				// ones.
				if (minutes < curMinutes && hour == curHour && day == curDay && month == curMonth
						&& year == curYear) {
					minutes = curMinutes;
				}
				inputTime(Calendar.MINUTE, minutes);
			}
		}
	});
}

@FXML
public void onSure() {
	// The range check runs only while either of these controllers is registered; otherwise any
	// picked time is accepted.
	if(BrilezoController.getController(InputTakeselfInfoController.class) != null 
			|| BrilezoController.getController(TakeselfFoundTheOrderController.class) != null) {
		try {
			// Formatting with the same pattern df parses drops the seconds and milliseconds before
			// the comparison.
			pickedTime = df.parse(BrilezoUtilsDateTime.date2String(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm"));
			// 259200000L 为三天的毫秒数
			latestTime = df.parse(String.format("%s 23:59:59", 
					BrilezoUtilsDateTime.date2String(
					BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 259200000L, "yyyy-MM-dd")));
		} catch (ParseException e) {
			// If parsing fails, pickedTime or latestTime may still be null or left from an earlier
			// call when they are compared below.
			e.printStackTrace();
		}
		//判断选择的时间是否超出范围
		if(pickedTime.getTime() > latestTime.getTime()) {
			CateDialogHelper.getInstance()
			.showToastDialog(
					String.format(rb.getString("format_take_time_not_after"), 
							BrilezoUtilsDateTime.date2String(
							BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 259200000L, "yyyy-MM-dd")), 
					1);
			//选择的时间为小于当前日期
		} else if(pickedTime.getTime() < BrilezoUtilsDateTime.string2LongDate(String.format("%s 00:00:00", 
                BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd")))) {
			// Reached when the pick is before 00:00:00 today, e.g. any time yesterday.
			CateDialogHelper.getInstance()
			.showToastDialog(
					String.format(rb.getString("format_take_time_not_before"), 
							BrilezoUtilsDateTime.date2String(
							BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd")), 
					1);
		} else {
			// With no listener set, the dialog stays open.
			if(dateTimePickerListener != null) {
				dateTimePickerListener.onGetTime(calendar);
				fastDialog.close();
			}
		}
	}else {
		if(dateTimePickerListener != null) {
			dateTimePickerListener.onGetTime(calendar);
			fastDialog.close();
		}
	}
}

@FXML
public void onCancel() {
	if (fastDialog != null) {
		fastDialog.close();
	}
}

/**
 * 设置选择的时间
 * 
 * @param dateTimePickerListener
 */
public void setOnDateTimePickerListener(DateTimePickerListener dateTimePickerListener) {
	// The listener receives the shared calendar itself when onSure accepts a time.
	this.dateTimePickerListener = dateTimePickerListener;
}

/**
 * 日期时间的监听接口
 * 
 */
public interface DateTimePickerListener {
	/**
	 * Called with the picked moment just before the dialog closes.
	 */
	public void onGetTime(Calendar calendar);

}

}
