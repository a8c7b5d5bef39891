package steptracker.stepcounter.pedometer.activity;

/**
 * ContainerActivity shown as a dialog over the screen that opened it (its manifest entry gives it
 * a dialog theme); used for the trial countdown offer.
 */
public class DialogContainerActivity extends TitleLessContainerActivity {
}
