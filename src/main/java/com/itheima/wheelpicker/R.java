package com.itheima.wheelpicker;

public final class R {

  private R() {}

  public static final class array {

    private array() {}

    public static int WheelArrayDefault = 2130903040;

    public static int WheelArrayWeek = 2130903041;
  }

  public static final class attr {

    private attr() {}

    public static int wheel_atmospheric = 2130970016;

    public static int wheel_curtain = 2130970017;

    public static int wheel_curtain_color = 2130970018;

    public static int wheel_curved = 2130970019;

    public static int wheel_cyclic = 2130970020;

    public static int wheel_data = 2130970021;

    public static int wheel_indicator = 2130970022;

    public static int wheel_indicator_color = 2130970023;

    public static int wheel_indicator_size = 2130970024;

    public static int wheel_item_align = 2130970025;

    public static int wheel_item_space = 2130970026;

    public static int wheel_item_text_color = 2130970027;

    public static int wheel_item_text_size = 2130970028;

    public static int wheel_maximum_width_text = 2130970029;

    public static int wheel_maximum_width_text_position = 2130970030;

    public static int wheel_same_width = 2130970031;

    public static int wheel_selected_item_position = 2130970032;

    public static int wheel_selected_item_text_color = 2130970033;

    public static int wheel_visible_item_count = 2130970034;
  }

  public static final class dimen {

    private dimen() {}

    public static int WheelIndicatorSize = 2131165184;

    public static int WheelItemSpace = 2131165185;

    public static int WheelItemTextSize = 2131165186;

    public static int WheelMargins = 2131165187;
  }

  public static final class id {

    private id() {}

    public static int center = 2131361987;

    public static int left = 2131362266;

    public static int right = 2131362502;

    public static int wheel_date_picker_day = 2131362755;

    public static int wheel_date_picker_day_tv = 2131362756;

    public static int wheel_date_picker_month = 2131362757;

    public static int wheel_date_picker_month_tv = 2131362758;

    public static int wheel_date_picker_year = 2131362759;

    public static int wheel_date_picker_year_tv = 2131362760;
  }

  public static final class layout {

    private layout() {}

    public static int view_wheel_date_picker = 2131558580;
  }

  public static final class string {

    private string() {}

    public static int Day = 2131886080;

    public static int Month = 2131886081;

    public static int Year = 2131886082;
  }

  public static final class styleable {

    private styleable() {}

    public static int WheelPicker_wheel_atmospheric = 0;

    public static int WheelPicker_wheel_curtain = 1;

    public static int WheelPicker_wheel_curtain_color = 2;

    public static int WheelPicker_wheel_curved = 3;

    public static int WheelPicker_wheel_cyclic = 4;

    public static int WheelPicker_wheel_data = 5;

    public static int WheelPicker_wheel_indicator = 6;

    public static int WheelPicker_wheel_indicator_color = 7;

    public static int WheelPicker_wheel_indicator_size = 8;

    public static int WheelPicker_wheel_item_align = 9;

    public static int WheelPicker_wheel_item_space = 10;

    public static int WheelPicker_wheel_item_text_color = 11;

    public static int WheelPicker_wheel_item_text_size = 12;

    public static int WheelPicker_wheel_maximum_width_text = 13;

    public static int WheelPicker_wheel_maximum_width_text_position = 14;

    public static int WheelPicker_wheel_same_width = 15;

    public static int WheelPicker_wheel_selected_item_position = 16;

    public static int WheelPicker_wheel_selected_item_text_color = 17;

    public static int WheelPicker_wheel_visible_item_count = 18;

    public static int[] WheelPicker = new int[] {
      2130970016, 2130970017, 2130970018, 2130970019, 2130970020, 2130970021,
      2130970022, 2130970023, 2130970024, 2130970025, 2130970026, 2130970027,
      2130970028, 2130970029, 2130970030, 2130970031, 2130970032, 2130970033,
      2130970034
    };
  }
}
