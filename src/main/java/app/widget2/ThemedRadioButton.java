/*
 * A radio button that can tint itself from the Material theme. The constructor wraps the context
 * in a theme overlay, applies any XML buttonTint and stores the useMaterialThemeColors flag. The
 * theme tint is applied later, on attach, and only when no tint is already present. The tint list
 * maps enabled/checked combinations to colors layered over the surface color, and it is cached per
 * view.
 */
package app.widget2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;
import app.theme.overlay.ThemeOverlays;

/**
 * 控件 - 单选按钮。根据 {@link #setUseMaterialThemeColors(boolean)} 的参数，
 * 决定是否应用由主题颜色生成的 ColorStateList。
 * <p>
 * Implementation:
 * 仅考虑可用性和选中状态，生成默认的 ColorStateList 并应用。
 *
 * @see AppCompatRadioButton
 */
public class ThemedRadioButton extends AppCompatRadioButton {

	/**
	 * Row order matches the indices of colors in getMaterialThemeColorsTintList: enabled+checked,
	 * enabled+unchecked, disabled+checked, disabled+unchecked. A negated attribute means that
	 * state must be absent.
	 */
	private static final int[][] tintStates = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked},
			{android.R.attr.state_enabled, -android.R.attr.state_checked},
			{-android.R.attr.state_enabled, android.R.attr.state_checked},
			{-android.R.attr.state_enabled, -android.R.attr.state_checked}};

	private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

	private boolean useMaterialThemeColors;
	private ColorStateList materialTintList;

	public ThemedRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.radioButtonStyle);
	}

	private ColorStateList getMaterialThemeColorsTintList() {
		// Built once per view and then cached, so later theme changes do not rebuild it.
		// Enabled+checked gets colorControlActivated fully opaque over the surface color;
		// enabled+unchecked gets colorOnSurface at 0.54 alpha; both disabled rows get
		// colorOnSurface at 0.38.
		if (materialTintList == null) {
			int colorControlActivated = MaterialColors.getColor(
					this, R.attr.colorControlActivated);
			int colorOnSurface = MaterialColors.getColor(
					this, R.attr.colorOnSurface);
			int colorSurface = MaterialColors.getColor(
					this, R.attr.colorSurface);

			int[][] states = tintStates;
			int[] colors = new int[states.length];
			colors[0] = MaterialColors.layer(colorSurface,
					colorControlActivated, 1f);
			colors[1] = MaterialColors.layer(colorSurface,
					colorOnSurface, 0.54f);
			colors[2] = MaterialColors.layer(colorSurface,
					colorOnSurface, 0.38f);
			colors[3] = MaterialColors.layer(colorSurface,
					colorOnSurface, 0.38f);
			materialTintList = new ColorStateList(states, colors);
		}
		return materialTintList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor only stores the XML flag. The tint is applied here, and only when
		// CompoundButtonCompat.getButtonTintList(this) returns null.
		if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}

	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors) {
			CompoundButtonCompat.setButtonTintList(
					this, getMaterialThemeColorsTintList());
		} else {
			// Turning the flag off clears any button tint, including one that came from an XML
			// buttonTint.
			CompoundButtonCompat.setButtonTintList(this, null);
		}
	}

	public ThemedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		// The context is wrapped before super runs so the styled attributes resolve against the
		// overlay; getContext below returns the wrapped context.
		super(ThemeOverlays.wrapContext(context, attrs,
				defStyleAttr, defaultStyleRes), attrs, defStyleAttr);

		// 使用控件实际持有的上下文
		context = getContext();

		TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(
				context, attrs, R.styleable.MaterialRadioButton,
				defStyleAttr, defaultStyleRes);
		// An explicit buttonTint is applied at once. Because onAttachedToWindow only themes a
		// button that has no tint, this XML tint takes precedence over useMaterialThemeColors.
		if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
			// 给定了按钮（单选框）使用到的颜色
			CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(
					context, attributes, R.styleable.MaterialRadioButton_buttonTint));
		}

		// 指定是否使用预定义颜色。默认不启用
		useMaterialThemeColors = attributes.getBoolean(
				R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

		// 回收属性值
		attributes.recycle();
	}

}
