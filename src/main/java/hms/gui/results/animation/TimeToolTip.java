package hms.gui.results.animation;

import javax.swing.JToolTip;

class TimeToolTip extends JToolTip {
  final TimeSlider slider;

  TimeToolTip(TimeSlider slider) {
    this.slider = slider;
  }

  @Override
  public String getTipText() {
    // The look and feel asks for the text while JToolTip's constructor runs, before the slider is set.
    if (slider == null) {
      return super.getTipText();
    }
    // Time is startTime plus value times minutesPerStep. Step 3 at 60 minutes per step is 180
    // minutes after start.
    var minutes = slider.minutesPerStep * slider.getValue();
    return slider.startTime.plusMinutes(minutes).format(slider.tipFormat);
  }

  @Override
  public String getToolTipText() {
    var minutes = slider.minutesPerStep * slider.getValue();
    return slider.startTime.plusMinutes(minutes).format(slider.tipFormat);
  }

}
