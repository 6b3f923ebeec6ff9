/*
 * Builds each row of the spray-editing list from the owning controller's items and state, such as
 * the applicator, observations, start and end dates, area and weather values, and picks a layout
 * from the item's type id. Data flows in through this$0, and edits flow back through the listener
 * classes $1$1 to $1$9, which receive this adapter plus the item or view they act on. Every call
 * inflates a fresh row and ignores convertView. The spray-conditions row recomputes a forecast
 * each time it is drawn, and the product row stores its badge views in controller fields.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.valtebex.saspro.R;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputText;
import org.valtebex.saspro.list_setup.ListItemObservation;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayEndDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayEndTime;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayStartDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayStartTime;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelectFields;
import org.valtebex.saspro.list_setup.ListItemSelectProducts;
import org.valtebex.saspro.list_setup.ListItemSprayConditions;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemTextOption;
import org.valtebex.saspro.list_setup.ListProductSelected;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Recommended;

/* List adapter that builds the rows of the edit spray screen. */
class EditSprayViewController$1 extends ArrayAdapter {
	/**
	 * Overwritten every time a spray-conditions row is built, so it holds the forecast from the
	 * most recent build of that row and is null until one is drawn.
	 */
	HourlyForecast hourlyForecast;
	/**
	 * Outer controller that getView reads state, helpers, resources and the app delegate from, and
	 * whose fields the product row writes into.
	 */
	final EditSprayViewController this$0;

	/**
	 * The ArrayAdapter superclass counts rows from objects, while getView indexes this$0.items, so
	 * every position must be valid in both lists.
	 */
	EditSprayViewController$1(EditSprayViewController controller, Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this$0 = controller;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the controller's context on every call rather than cached.
		LayoutInflater inflater = (LayoutInflater) this$0.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Item item = this$0.items.get(position);
		View rowView;
		// The case labels are integer resource ids. Any type not matched falls to the default
		// branch, which casts the item to ListItemBlankGrey50, so an unmatched type holding
		// another item class fails that cast.
		switch (item.getType()) {
			case R.integer.list_item_input_text: {
				ListItemInputText inputItem = (ListItemInputText) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_input_text, null);
				TextView mainText = (TextView) rowView.findViewById(R.id.main_text);
				// The input row shows getSecondText only as a hint, so the hint disappears as soon
				// as stored text is filled in.
				mainText.setHint(inputItem.getSecondText());
				// A non-zero tag is the applicator field, zero is the custom target field
				if (inputItem.getTag().intValue() != 0) {
					// Both branches set the same input type. They differ only in which controller
					// field seeds the text.
					mainText.setInputType(InputType.TYPE_CLASS_TEXT);
					if (this$0.applicator != null) {
						mainText.setText(this$0.applicator);
					}
				} else {
					mainText.setInputType(InputType.TYPE_CLASS_TEXT);
					if (this$0.customTarget != null) {
						mainText.setText(this$0.customTarget);
					}
				}
				// The watcher is attached after the stored text is set, so filling in that initial
				// value does not reach $1$7.
				mainText.addTextChangedListener(new EditSprayViewController$1$7(this, inputItem, mainText));
				break;
			}
			case R.integer.list_item_observation: {
				ListItemObservation observationItem = (ListItemObservation) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_observation, null);
				TextView observationText = (TextView) rowView.findViewById(R.id.text1);
				// Sentence capitalisation applies only to typed input, not to the text set from
				// code.
				observationText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				if (this$0.observations != null) {
					observationText.setText(this$0.observations);
				}
				observationText.addTextChangedListener(new EditSprayViewController$1$8(this, observationText));
				// The touch listener $1$9 receives only the adapter, so anything it needs comes
				// through this$0.
				observationText.setOnTouchListener(new EditSprayViewController$1$9(this));
				// This runs after watcher $1$8 is attached, so this second assignment of the
				// observations passes through that watcher's callbacks, unlike the first one.
				observationText.setText(this$0.observations);
				break;
			}
			case R.integer.list_item_option_action_edit_spray_end_date: {
				ListItemOptionActionEditSprayEndDate endDateItem = (ListItemOptionActionEditSprayEndDate) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_option_action_edit_spray_end_date, null);
				TextView mainLabel = (TextView) rowView.findViewById(R.id.main_label);
				mainLabel.setHint(endDateItem.getFirstText());
				// The label starts grey and turns black only when a real date is found below.
				mainLabel.setTextColor(Color.GRAY);
				// Precedence is the date held by the app delegate first, then the controller's
				// endDate, then the placeholder text. Each break skips the later fallbacks.
				if (this$0.appDelegate.getRegisterEditSprayEndDateTimeSelected() != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.appDelegate.getRegisterEditSprayEndDateTimeSelected(),
							this$0.appDelegate.getDateFormatDayMonthYear()));
					break;
				}
				if (this$0.endDate != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.endDate,
							this$0.appDelegate.getDateFormatDayMonthYear()));
					break;
				}
				// With no date at all, the placeholder is set as real text and stays grey.
				mainLabel.setText(endDateItem.getFirstText());
				break;
			}
			case R.integer.list_item_option_action_edit_spray_end_time: {
				ListItemOptionActionEditSprayEndTime endTimeItem = (ListItemOptionActionEditSprayEndTime) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_option_action_edit_spray_end_time, null);
				TextView mainLabel = (TextView) rowView.findViewById(R.id.main_label);
				mainLabel.setHint(endTimeItem.getFirstText());
				mainLabel.setTextColor(Color.GRAY);
				// The same precedence as the end-date row, but the time is formatted from the
				// selected date-time value.
				if (this$0.appDelegate.getRegisterEditSprayEndDateTimeSelected() != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.appDelegate.getRegisterEditSprayEndDateTimeSelected(),
							this$0.appDelegate.getDateFormatHourDay()));
					break;
				}
				if (this$0.endDate != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.endDate,
							this$0.appDelegate.getDateFormatHourShort()));
					break;
				}
				mainLabel.setText(endTimeItem.getFirstText());
				break;
			}
			case R.integer.list_item_option_action_edit_spray_start_date: {
				ListItemOptionActionEditSprayStartDate startDateItem = (ListItemOptionActionEditSprayStartDate) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_option_action_edit_spray_start_date, null);
				TextView mainLabel = (TextView) rowView.findViewById(R.id.main_label);
				mainLabel.setHint(startDateItem.getFirstText());
				mainLabel.setTextColor(Color.GRAY);
				// Mirrors the end-date row using the start fields: delegate selection, then
				// startDate, then the grey placeholder.
				if (this$0.appDelegate.getRegisterEditSprayStartDateTimeSelected() != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.appDelegate.getRegisterEditSprayStartDateTimeSelected(),
							this$0.appDelegate.getDateFormatDayMonthYear()));
					break;
				}
				if (this$0.startDate != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.startDate,
							this$0.appDelegate.getDateFormatDayMonthYear()));
					break;
				}
				mainLabel.setText(startDateItem.getFirstText());
				break;
			}
			case R.integer.list_item_option_action_edit_spray_start_time: {
				ListItemOptionActionEditSprayStartTime startTimeItem = (ListItemOptionActionEditSprayStartTime) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_option_action_edit_spray_start_time, null);
				TextView mainLabel = (TextView) rowView.findViewById(R.id.main_label);
				mainLabel.setHint(startTimeItem.getFirstText());
				mainLabel.setTextColor(Color.GRAY);
				// Mirrors the end-time row. A delegate selection uses getDateFormatHourDay, while
				// startDate uses getDateFormatHourShort.
				if (this$0.appDelegate.getRegisterEditSprayStartDateTimeSelected() != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.appDelegate.getRegisterEditSprayStartDateTimeSelected(),
							this$0.appDelegate.getDateFormatHourDay()));
					break;
				}
				if (this$0.startDate != null) {
					mainLabel.setTextColor(Color.BLACK);
					mainLabel.setText(this$0.dateMethods.dateToString(this$0.startDate,
							this$0.appDelegate.getDateFormatHourShort()));
					break;
				}
				mainLabel.setText(startTimeItem.getFirstText());
				break;
			}
			case R.integer.list_item_section: {
				ListItemSection sectionItem = (ListItemSection) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_section, null);
				((TextView) rowView.findViewById(R.id.text1)).setText(sectionItem.getFirstText());
				// A clickable row handles its own touches, so when getHideTapEffect is true the
				// list's pressed highlight and item click do not reach it. Every branch below sets
				// this flag the same way.
				rowView.setClickable(sectionItem.getHideTapEffect());
				break;
			}
			case R.integer.list_item_select_fields: {
				ListItemSelectFields fieldsItem = (ListItemSelectFields) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_select_fields, null);
				TextView mainText = (TextView) rowView.findViewById(R.id.main_text);
				ImageView image = (ImageView) rowView.findViewById(R.id.image);
				mainText.setText(fieldsItem.getFirstText());
				// The image in the fields row is always hidden on this screen, whatever the item
				// holds.
				image.setVisibility(View.GONE);
				rowView.setClickable(fieldsItem.getHideTapEffect());
				break;
			}
			case R.integer.list_item_select_products: {
				ListItemSelectProducts productsItem = (ListItemSelectProducts) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_select_products, null);
				((TextView) rowView.findViewById(R.id.main_text)).setText(productsItem.getFirstText());
				rowView.setClickable(productsItem.getHideTapEffect());
				break;
			}
			case R.integer.list_item_spray_conditions: {
				ListItemSprayConditions conditionsItem = (ListItemSprayConditions) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_spray_conditions, null);
				((TextView) rowView.findViewById(R.id.main_text)).setText(conditionsItem.getFirstText());
				// Rate the spray condition from the entered wind, humidity and temperature
				hourlyForecast = this$0.descriptionMethods.setHourlyForecast(this$0.windValue, this$0.humidityValue,
						0.0, this$0.tempValue);
				// The computed condition is stored back on the forecast before its colour and
				// description are read on the next lines.
				hourlyForecast.setSprayCondition(this$0.descriptionMethods.setSprayConditionForecast(hourlyForecast));
				View rightView = rowView.findViewById(R.id.rightView);
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				// A 12 dp corner radius is converted to pixels and truncated to an int.
				drawable.setCornerRadius(this$0.conversionMethods.convertDiptoPixel(12).intValue());
				drawable.setColor(hourlyForecast.getSprayCondition().getColor().intValue());
				rightView.setBackground(drawable);
				((TextView) rowView.findViewById(R.id.rightViewText))
						.setText(hourlyForecast.getSprayCondition().getDescr());
				rightView.setVisibility(View.VISIBLE);
				rowView.setClickable(conditionsItem.getHideTapEffect());
				break;
			}
			case R.integer.list_item_stepper: {
				ListItemStepper stepperItem = (ListItemStepper) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_stepper, null);
				// Row-level touches go to the controller's shared handleTouch, while the buttons
				// below get their own listeners.
				rowView.setOnTouchListener(this$0.handleTouch);
				TextView mainLabel = (TextView) rowView.findViewById(R.id.main_label);
				Button minusButton = (Button) rowView.findViewById(R.id.minus_button);
				Button plusButton = (Button) rowView.findViewById(R.id.plus_button);
				ImageView keypad = (ImageView) rowView.findViewById(R.id.keypad);
				// getDecimals supplies the DecimalFormat pattern. For example, the pattern "0.0"
				// would render 12.34 as "12.3".
				DecimalFormat format = new DecimalFormat(stepperItem.getDecimals());
				// The long-click listeners also receive mainLabel so they can rewrite it directly.
				// The click listeners get only the item.
				minusButton.setOnLongClickListener(new EditSprayViewController$1$1(this, stepperItem, mainLabel));
				minusButton.setOnTouchListener(new EditSprayViewController$1$2(this));
				minusButton.setOnClickListener(new EditSprayViewController$1$3(this, stepperItem));
				plusButton.setOnLongClickListener(new EditSprayViewController$1$4(this, stepperItem, mainLabel));
				plusButton.setOnTouchListener(new EditSprayViewController$1$5(this));
				plusButton.setOnClickListener(new EditSprayViewController$1$6(this, stepperItem));
				// Tags: 1 area, 2 temperature, 3 wind speed, 4 humidity
				switch (stepperItem.getTag()) {
					case 1:
						if (this$0.areaValue != null) {
							// An area below 2.0 uses the bare unit, while 2.0 and above add the
							// R.string.s suffix. For example, 1.5 gets the unit alone and 2.0 gets
							// the unit plus the suffix. A null area also gets the suffix.
							if (this$0.areaValue < 2.0) {
								stepperItem.setUnity(this$0.appDelegate.getAreaUnit());
								break;
							}
							stepperItem.setUnity(this$0.appDelegate.getAreaUnit() + this$0.mContext.getString(R.string.s));
							break;
						}
						stepperItem.setUnity(this$0.appDelegate.getAreaUnit() + this$0.mContext.getString(R.string.s));
						break;
					case 2:
						stepperItem.setUnity(this$0.appDelegate.getTemperatureUnit());
						break;
					case 3:
						stepperItem.setUnity(this$0.appDelegate.getSpeedUnit());
						break;
					case 4:
						stepperItem.setUnity(this$0.mContext.getString(R.string.per));
						break;
					default:
						break;
				}
				// This second switch runs after the unit has been chosen, so each label reads the
				// unit set above. Tags outside 1 to 4 leave the label and value untouched.
				switch (stepperItem.getTag()) {
					case 1:
						if (this$0.areaValue != null) {
							stepperItem.setValue(this$0.areaValue);
							// The area can't be edited when several fields are selected
							if (this$0.appDelegate.getFieldSeasonsToSpray().size() >= 2) {
								keypad.setColorFilter(this$0.getResources().getColor(R.color.undoRedoGray));
								minusButton.setTextColor(this$0.getResources().getColor(R.color.undoRedoGray));
								plusButton.setTextColor(this$0.getResources().getColor(R.color.undoRedoGray));
								minusButton.setEnabled(false);
								plusButton.setEnabled(false);
							}
							mainLabel.setText(format.format(this$0.areaValue) + " " + stepperItem.getUnity());
							break;
						}
						// With no area, the delegate's null-value text is shown with the unit, and
						// the item's value is left as it was.
						mainLabel.setText(this$0.appDelegate.getNullValueDescription() + " " + stepperItem.getUnity());
						break;
					case 2:
						// Temperature, wind and humidity are copied into the stepper item
						// unconditionally, unlike the area, so the item always mirrors the
						// controller value when drawn.
						stepperItem.setValue(this$0.tempValue);
						mainLabel.setText(this$0.mContext.getString(R.string.temperature) + ": "
								+ format.format(this$0.tempValue) + " " + stepperItem.getUnity());
						break;
					case 3:
						stepperItem.setValue(this$0.windValue);
						mainLabel.setText(this$0.mContext.getString(R.string.wind_speed) + ": "
								+ format.format(this$0.windValue) + " " + stepperItem.getUnity());
						break;
					case 4:
						stepperItem.setValue(this$0.humidityValue);
						mainLabel.setText(this$0.mContext.getString(R.string.Humidity) + ": "
								+ format.format(this$0.humidityValue) + " " + stepperItem.getUnity());
						break;
					default:
						break;
				}
				rowView.setClickable(stepperItem.getHideTapEffect());
				break;
			}
			case R.integer.list_item_text_option: {
				ListItemTextOption textOptionItem = (ListItemTextOption) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_text_option, null);
				TextView mainLabel = (TextView) rowView.findViewById(R.id.main_label);
				TextView secondLabel = (TextView) rowView.findViewById(R.id.second_label);
				ImageView disclosureIndicator = (ImageView) rowView.findViewById(R.id.disclosure_indicator);
				mainLabel.setText(textOptionItem.getFirstText());
				secondLabel.setText(textOptionItem.getSecondText());
				String target = textOptionItem.getTarget();
				// Show the indicator only for targets that are already selected
				if (this$0.isTargetAlreadySelected(target).intValue() < 0) {
					disclosureIndicator.setVisibility(View.INVISIBLE);
				} else {
					disclosureIndicator.setVisibility(View.VISIBLE);
				}
				rowView.setClickable(textOptionItem.getHideTapEffect());
				break;
			}
			case R.integer.list_product_selected: {
				ListProductSelected productItem = (ListProductSelected) item.getItem();
				rowView = inflater.inflate(R.layout.list_product_selected, null);
				TextView firstText = (TextView) rowView.findViewById(R.id.text1);
				TextView secondText = (TextView) rowView.findViewById(R.id.text2);
				TextView thirdText = (TextView) rowView.findViewById(R.id.text3);
				TextView fourthText = (TextView) rowView.findViewById(R.id.text4);
				TextView fifthText = (TextView) rowView.findViewById(R.id.text5);
				// These views are stored on the controller, so each product row built replaces
				// them. The fields end up pointing at the last product row drawn.
				this$0.mobilityLabelA = (TextView) rowView.findViewById(R.id.mobilityLabelA);
				this$0.mobilityLabelB = (TextView) rowView.findViewById(R.id.mobilityLabelB);
				this$0.codeLabelA = (TextView) rowView.findViewById(R.id.codeLabelA);
				this$0.codeLabelB = (TextView) rowView.findViewById(R.id.codeLabelB);
				this$0.codeLabelC = (TextView) rowView.findViewById(R.id.codeLabelC);
				this$0.codeLabelD = (TextView) rowView.findViewById(R.id.codeLabelD);
				this$0.mobilityViewA = rowView.findViewById(R.id.mobilityViewA);
				this$0.mobilityViewB = rowView.findViewById(R.id.mobilityViewB);
				this$0.codeViewA = rowView.findViewById(R.id.codeViewA);
				this$0.codeViewB = rowView.findViewById(R.id.codeViewB);
				this$0.codeViewC = rowView.findViewById(R.id.codeViewC);
				this$0.codeViewD = rowView.findViewById(R.id.codeViewD);
				// A single drawable is shared as the background of up to four code badges.
				GradientDrawable codeDrawable = new GradientDrawable();
				codeDrawable.setCornerRadius(this$0.conversionMethods.convertDiptoPixel(8).intValue());
				codeDrawable.setColor(this$0.mContext.getResources().getColor(R.color.grey_400));
				// All badges start hidden and are shown only when the product's data fills them,
				// which keeps them from carrying over from an earlier build.
				this$0.mobilityViewA.setVisibility(View.GONE);
				this$0.mobilityViewB.setVisibility(View.GONE);
				this$0.codeViewA.setVisibility(View.GONE);
				this$0.codeViewB.setVisibility(View.GONE);
				this$0.codeViewC.setVisibility(View.GONE);
				this$0.codeViewD.setVisibility(View.GONE);
				firstText.setText(productItem.getFirstText());
				// The second text is revealed only when it is non-blank after trimming. Otherwise
				// it keeps the layout's visibility, even though its text is still set below.
				if (!productItem.getSecondText().trim().isEmpty()) {
					secondText.setVisibility(View.VISIBLE);
				}
				secondText.setText(productItem.getSecondText());
				thirdText.setText(productItem.getThirdText());
				fourthText.setText(productItem.getFourthText());
				fifthText.setText(productItem.getFifthText());
				Product product = productItem.getProduct();
				GradientDrawable mobilityDrawable = new GradientDrawable();
				mobilityDrawable.setCornerRadius(this$0.conversionMethods.convertDiptoPixel(8).intValue());
				mobilityDrawable.setColor(this$0.mContext.getResources().getColor(R.color.grey_400));
				// This stays empty when the first mobility is "NA", so the second entry is then
				// compared against the empty string.
				String firstMobility = "";
				// Up to two distinct mobility badges, skipping "NA"
				for (int index = 0; index < product.getRecommended().size(); index++) {
					Recommended recommended = (Recommended) product.getRecommended().get(index);
					switch (index) {
						case 0:
							if (!recommended.getMobility().equals("NA")) {
								firstMobility = recommended.getMobility();
								this$0.mobilityViewA.setVisibility(View.VISIBLE);
								this$0.mobilityViewA.setBackground(mobilityDrawable);
								this$0.mobilityLabelA.setText(recommended.getMobility().toUpperCase());
							}
							break;
						case 1:
							if (!recommended.getMobility().equals(firstMobility) && !recommended.getMobility().equals("NA")) {
								this$0.mobilityViewB.setVisibility(View.VISIBLE);
								this$0.mobilityViewB.setBackground(mobilityDrawable);
								this$0.mobilityLabelB.setText(recommended.getMobility().toUpperCase());
							}
							break;
						default:
							break;
					}
				}
				// Up to four group code badges
				if (product.getGroup() != null) {
					for (int index = 0; index < product.getGroup().size(); index++) {
						Group productGroup = (Group) product.getGroup().get(index);
						switch (index) {
							case 0:
								this$0.codeViewA.setVisibility(View.VISIBLE);
								this$0.codeViewA.setBackground(codeDrawable);
								this$0.codeLabelA.setText(productGroup.getCode().toUpperCase());
								break;
							case 1:
								this$0.codeViewB.setVisibility(View.VISIBLE);
								this$0.codeViewB.setBackground(codeDrawable);
								this$0.codeLabelB.setText(productGroup.getCode().toUpperCase());
								break;
							case 2:
								this$0.codeViewC.setVisibility(View.VISIBLE);
								this$0.codeViewC.setBackground(codeDrawable);
								this$0.codeLabelC.setText(productGroup.getCode().toUpperCase());
								break;
							case 3:
								this$0.codeViewD.setVisibility(View.VISIBLE);
								this$0.codeViewD.setBackground(codeDrawable);
								this$0.codeLabelD.setText(productGroup.getCode().toUpperCase());
								break;
							default:
								break;
						}
					}
				}
				rowView.setClickable(productItem.getHideTapEffect());
				break;
			}
			default: {
				// Every type not matched above lands here and must hold a ListItemBlankGrey50.
				ListItemBlankGrey50 blankItem = (ListItemBlankGrey50) item.getItem();
				rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
				rowView.setClickable(blankItem.getHideTapEffect());
				break;
			}
		}
		// rowView is assigned in every branch of the switch, including the default, so a row is
		// always returned.
		return rowView;
	}
}
