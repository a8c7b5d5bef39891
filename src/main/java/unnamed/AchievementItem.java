/*
 * Plain holder for one row of the achievement list: the list fragment fills it through setters and
 * the adapter reads it back, with no logic of its own.
 */
package unnamed;

public class AchievementItem {

	/**
	 * In the list fragment, 0-4 match the ACH_TYPE constants and are passed on when a row is
	 * clicked; rows that are never assigned a type keep 0.
	 */
	private int viewType;
	/**
	 * Filled from Achievement.progressAt, where -1 means there is no progress to show.
	 */
	private float progress;
	private int leftValue, rightValue;

	public int type;
	public int group;

	private int steps;
	private int value;

	/**
	 * The fragment uses 0-4 for achievement rows and 100 or 101 for the rows between them.
	 */
	private int iconRes;
	private CharSequence title;
	private CharSequence summary;
	private CharSequence detail;
	/**
	 * Filled from Achievement.getLevel, which is the stepThresholds entry for the current level
	 * rather than a level number.
	 */
	private int rank;

	private boolean reached;
	private boolean showProgress;

	private String unit;

	private boolean best;

	public int getViewType() {
		return viewType;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setSummary(CharSequence summary) {
		this.summary = summary;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setReached(boolean reached) {
		this.reached = reached;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public CharSequence getSummary() {
		return summary;
	}

	public void setDetail(CharSequence detail) {
		this.detail = detail;
	}

	public void setBest(boolean best) {
		this.best = best;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public CharSequence getDetail() {
		return detail;
	}

	public void setLeftValue(int leftValue) {
		this.leftValue = leftValue;
	}

	public int getRank() {
		return rank;
	}

	public void setRightValue(int rightValue) {
		this.rightValue = rightValue;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getSteps() {
		return steps;
	}

	public float getProgress() {
		return progress;
	}

	public boolean isReached() {
		return reached;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public int getLeftValue() {
		return leftValue;
	}

	public int getRightValue() {
		return rightValue;
	}

	public String getUnit() {
		return unit;
	}

	public boolean isBest() {
		return best;
	}
}
