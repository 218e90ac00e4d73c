/*
 * Exposes a PDF form field to Rhino scripts as a JavaScript Field object, following Rhino's
 * defineClass naming, where jsFunction_, jsGet_ and jsSet_ methods become script methods and
 * properties that read or write the wrapped FormField and its widgets. A Field wraps either a
 * whole field, or one widget together with the field that owns it; getWidget and getWidgetList
 * follow that choice, so appearance setters change one widget or every widget of the field.
 * Trigger maps are created on first use and hold script text as JSAction entries. Value writes run
 * on the host UI thread while the script thread waits. The nested Border and Display classes
 * expose the border-style names and display codes the getters and setters use.
 */
package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Widget;
import com.solvalio.android.pdf.annotations.WidgetCheckBox;
import com.solvalio.android.pdf.annotations.WidgetText;
import com.solvalio.android.pdf.annotations.stamp.WidgetAnnotation;
import com.solvalio.android.pdf.form.CheckBoxField;
import com.solvalio.android.pdf.form.ChoiceField;
import com.solvalio.android.pdf.form.ComboField;
import com.solvalio.android.pdf.form.FormField;
import com.solvalio.android.pdf.form.ListField;
import com.solvalio.android.pdf.form.PushButtonField;
import com.solvalio.android.pdf.form.RadioButtonGroupField;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdf.form.TextField;
import com.solvalio.android.pdf.form.fields.CheckBoxFormField;
import com.solvalio.android.pdf.form.fields.ChoiceFormField;
import com.solvalio.android.pdf.form.fields.ComboFormField;
import com.solvalio.android.pdf.form.fields.ListFormField;
import com.solvalio.android.pdf.form.fields.RadioButtonGroupFormField;
import com.solvalio.android.pdf.form.fields.TextFormField;
import com.solvalio.android.pdfViewer.actions.JSAction;
import com.solvalio.android.pdfViewer.actions.TriggerActions;
import com.solvalio.notes.javascript.format.JsValues;
import com.solvalio.notes.javascript.format.EventDispatcher;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Holds either a field alone or a widget plus the field taken from it; an argument of neither type
 * leaves both members null, and most members then throw NullPointerException.
 */
public class Field extends ScriptableObject {
	/**
	 * The field that every property reads and writes; set by jsConstructor, either directly or
	 * through the widget's getField.
	 */
	private FormField formField;
	/**
	 * Non-null only when built from a single widget; it then narrows widget-level reads and writes
	 * to that widget, while field-level properties still act on formField.
	 */
	private Widget widget;
	
	/**
	 * Returns the bound widget, else the field's first widget, else null. Getters such as
	 * fillColor, lineWidth, strokeColor and display call methods on the result at once, so a field
	 * without widgets throws there; borderStyle is the one getter here that checks for null.
	 */
	private Widget getWidget() {
		if (widget != null) {
			return widget;
		}
		
		Vector widgets = formField.getWidgets();
		
		if (widgets != null && widgets.size()>0) {
			return (Widget)widgets.get(0);
		}
		
		return null;
	}
	
	/**
	 * Builds a new script Field for a child field through the Rhino constructor, so the object
	 * gets the Field prototype of this object's parent scope and its jsConstructor receives the
	 * child. Context.exit sits in finally so the context obtained from
	 * EventDispatcher.enterContext is released even when construction throws.
	 */
	private Field wrapField(FormField formField) {
		Context jsContext = EventDispatcher.enterContext();
		
		try {
			Object[] args = { formField };
			return (Field) jsContext.newObject(getParentScope(), "Field", args);
		} finally {
			Context.exit();
		}
	}
	
	/**
	 * Returns a new Vector, so callers iterate their own list: one entry for a widget-bound Field,
	 * otherwise all of the field's widgets in the field's order.
	 */
	private Vector getWidgetList(){
		Vector list = new Vector();
		
		if (widget != null){
			list.add(widget);
		} else {
			list.addAll(formField.getWidgets());
		}
		
		return list;
	}
	
	/**
	 * Widget-level trigger map for mouse and focus events, created and attached to the widget on
	 * first use so a later put is kept on the widget. Uses the bound or first widget, and throws
	 * when there is none.
	 */
	private TriggerActions getWidgetTriggerActions(){
		Widget w = getWidget();
		TriggerActions ta = w.getTriggerActions();
		
		if (ta == null){
			ta = new TriggerActions();
			w.setTriggerActions(ta);
		}
		
		return ta;
	}
	
	/**
	 * Field-level trigger map for keystroke, validate, calculate and format triggers, created and
	 * attached on first use so the stored actions stay with the field.
	 */
	private TriggerActions getFieldTriggerActions(){
		TriggerActions ta = formField.getTriggerActions();
		
		if (ta == null){
			ta = new TriggerActions();
			formField.setTriggerActions(ta);
		}
		
		return ta;
	}
	
	/**
	 * Name Rhino uses for this class; it must match the constructor name that wrapField passes to
	 * newObject.
	 */
	@Override
	public String getClassName(){
		return "Field";
	}

	/**
	 * Called by Rhino whenever a script or wrapField constructs a Field; the argument's runtime
	 * type decides whether the new object wraps a whole field or one widget.
	 */
	public void jsConstructor(Object a){
		if (a instanceof FormField) {
			formField = (FormField) a;
		} else if (a instanceof Widget) {
			widget = (Widget) a;
			formField = widget.getField();
		}
	}
	
	/**
	 * Reads the caption of the bound widget, or of the field's first widget when the Field wraps a
	 * whole field.
	 */
	public String jsFunction_buttonGetCaption(){
		return getWidget().getCaption();
	}
	
	public void jsFunction_buttonSetCaption(String cap, Integer index){
		Vector wList = getWidgetList();
		for (int i = 0; i < wList.size(); i++){
			// The caption is set only for fields of the form model and only when index is 0. A null index
			// throws on unboxing. With a single-widget Field only that widget changes; otherwise
			// every widget of the field does.
			if (formField instanceof com.solvalio.android.pdf.form.fields.FormField && index == 0){
				((Widget)wList.get(i)).setCaption(cap);
			}
		}
	}
	
	/**
	 * Passes null for both option lists; any exception from the field is caught and printed, so
	 * the script sees no error.
	 */
	public void jsFunction_clearItems(){
		try{
			if (formField instanceof ChoiceField){
				((ChoiceField)formField).setOptions(null, null);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the entry at the same index from the display list and from the export list, each
	 * only when the index lies inside that list, then writes both back. Example: index 1 on
	 * displays [A, B, C] leaves [A, C]; index -1 or 3 removes nothing. A null index throws on
	 * unboxing.
	 */
	public void jsFunction_deleteItemAt(Integer index){
		
		
		if (formField instanceof ChoiceFormField){
			ChoiceField f = (ChoiceField)formField;

			//dispopts
			int ind = index;
			Vector opts = f.getDisplayOptions();
			if (ind > -1 && ind < opts.size()){
				opts.remove(ind);
			}
			
			//export opts
			Vector exports = f.getExportOptions();
			if (ind > -1 && ind < exports.size()){
				exports.remove(ind);
			}
			
			f.setOptions(exports, opts);
		}
	}
	
	/**
	 * Returns one new Field per child field, in the order of the kids Vector, or an array holding
	 * just this Field when there are no kids. Each call builds new wrappers, so two calls give
	 * different objects for the same child.
	 */
	public Field[] jsFunction_getArray(){
		Vector kids = formField.getKids();
		
		if (kids != null && kids.size()>0){
			Field[] fields = new Field[kids.size()];
			
			for (int i=0; i<kids.size(); i++){
				fields[i] = wrapField((FormField)kids.get(i));
			}
			
			return fields;
		} 
		
		return new Field[] { this };
	}

	/**
	 * A null index means 0 and a null exportVal means false. Export values are read only when
	 * requested and the export list is non-empty; otherwise display values are used. Index -1
	 * gives the last item; any other index outside the list, or a non-choice field, gives an empty
	 * string. Example: displays [Red, Blue] with index -1 gives Blue, with index 2 gives an empty
	 * string.
	 */
	public String jsFunction_getItemAt(Integer idx, Boolean exportVal){
		int index = idx!=null?idx:0;
		boolean exportValue = (exportVal != null)?exportVal:false;
		
		if (formField instanceof ChoiceField){
			ChoiceField f = (ChoiceField)formField;
			
			if (exportValue && f.getExportOptions() != null && f.getExportOptions().size() > 0){
				if (index == -1){
					return (String)f.getExportOptions().get(f.getExportOptions().size()-1);
				} if(index >= 0 && index < f.getExportOptions().size()){
					return (String)f.getExportOptions().get(index);
				} else {
					return "";
				}
			} else if (f.getDisplayOptions() != null && f.getDisplayOptions().size() > 0){
				if (index == -1){
					return (String)f.getDisplayOptions().get(f.getDisplayOptions().size()-1);
				} if(index >= 0 && index < f.getDisplayOptions().size()){
					return (String)f.getDisplayOptions().get(index);
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	
	/**
	 * Inserts a display and export pair at the same position. A missing export list is first
	 * filled with a copy of the display values, so both lists keep the same length; an export of
	 * null, or the text undefined that Rhino passes for an omitted argument, reuses the display
	 * text. Example: displays [A, C] with ("B", null, 1) gives [A, B, C] and exports [A, B, C].
	 */
	public void jsFunction_insertItemAt(String cDisplay, String cExport, Integer idx){
		if (formField instanceof ChoiceField){
			ChoiceField f = (ChoiceField)formField;
			
			Vector disp = f.getDisplayOptions();
			if (disp == null){
				disp = new Vector();
			}
			
			Vector exp = f.getExportOptions();
			if (exp == null){
				exp = new Vector();
				exp.addAll(disp);
			}
			
			if (cExport == null || cExport.equals("undefined")){
				cExport = cDisplay;
			}
			
			// A null index inserts at the front. Index -1 appends; an index outside 0 through the
			// list size inserts nothing, but the lists are still written back below.
			int index = 0;
			if (idx != null){
				index = idx;
			}
			
			if (index == -1){
				disp.insertElementAt(cDisplay, disp.size());
				exp.insertElementAt(cExport, exp.size());
			} else if (index >= 0 && index <= disp.size()){
				disp.insertElementAt(cDisplay, index);
				exp.insertElementAt(cExport, index);
			} 

			f.setOptions(exp, disp);
		}
	}
	
	/**
	 * For a check box the index is unused, and any value other than Off, compared ignoring case,
	 * counts as checked. For a radio group the index selects a widget, and the box is checked when
	 * the group value equals that widget's on value. Other field types give false.
	 */
	public Boolean jsFunction_isBoxChecked(Integer index){
		if (formField instanceof CheckBoxField){
			return (((jsGet_value().toString()).equalsIgnoreCase("Off"))?
				Boolean.FALSE:Boolean.TRUE);
		} else if (formField instanceof RadioButtonGroupField){
			RadioButtonGroupField f = (RadioButtonGroupField)formField;
			
			WidgetCheckBox cb = (WidgetCheckBox)f.getWidgets().get(index);
			if (f.getValue() != null && f.getValue().equals(cb.getOnValue())){
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Trigger names are matched ignoring case; keystroke, validate, calculate and format go to the
	 * field's trigger map, mouse and focus events to the widget's. An unknown name returns without
	 * any change.
	 */
	public void jsFunction_setAction(String cTrigger, String cScript){
		TriggerActions act = null;
		String trigType = "";
		
		if (cTrigger.equalsIgnoreCase("Keystroke")){
			trigType = TriggerActions.KEYSTROKE;
			act = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Validate")){
			trigType = TriggerActions.VALIDATE;
			act = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Calculate")){
			trigType = TriggerActions.CALCULATE;
			act = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("Format")){
			trigType = TriggerActions.FORMAT;
			act = getFieldTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseUp")){
			trigType = TriggerActions.MOUSE_UP;
			act = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseDown")){
			trigType = TriggerActions.MOUSE_DOWN;
			act = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseEnter")){
			trigType = TriggerActions.MOUSE_ENTERED;
			act = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("MouseExit")){
			trigType = TriggerActions.MOUSE_EXITED;
			act = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("OnFocus")){
			trigType = TriggerActions.FOCUS;
			act = getWidgetTriggerActions();
		} else if (cTrigger.equalsIgnoreCase("OnBlur")){
			trigType = TriggerActions.BLUR;
			act = getWidgetTriggerActions();
		} else {
			return;
		}
		
		// The stored entry is a new one-element list holding this script, so it takes the place of
		// any earlier actions for the same trigger rather than adding to them.
		Vector scripts = new Vector();
		scripts.add(new JSAction(cScript));
		act.put(trigType, scripts);
	}
	
	/**
	 * Accepts a script array or a Java array and rebuilds both option lists from scratch, so
	 * earlier options are replaced. Non-choice fields are left unchanged.
	 */
	public void jsFunction_setItems(Object o) throws PDFException{
		if (!(formField instanceof ChoiceField)){
			return;
		}
		
		ChoiceField cf = (ChoiceField)formField;
		
		Object[] itemsArray = null;
		
		Vector displays = new Vector();
		Vector exports = new Vector();
		
		if (o instanceof NativeArray){
			itemsArray = ((NativeArray)o).toArray();
		} else if (o instanceof Object[]){
			itemsArray = (Object[])o;
		}
		
		// Each element is either a pair, whose first entry becomes the display text and second the
		// export value, or a single value used for both. Example: [["Yes","1"], "No"] gives
		// displays [Yes, No] and exports [1, No]. A pair needs at least two entries, and an
		// argument that is neither array leaves itemsArray null so the loop throws.
		for (int i = 0; i < itemsArray.length; i++){
			Object exportObj = null;
			
			if (itemsArray[i] instanceof NativeArray) {
				Object[] vals = ((NativeArray) itemsArray[i]).toArray();
				displays.add(vals[0].toString());
				exportObj = vals[1];
			} else if (itemsArray[i] instanceof Object[]) {
				Object[] vals = (Object[]) itemsArray[i];
				displays.add(vals[0].toString());
				exportObj = vals[1];
			} else {
				displays.add(itemsArray[i].toString());
				exportObj = itemsArray[i];
			}

			exports.add(exportObj.toString());
		}
		
		cf.setOptions(exports, displays);
	}
	
	/**
	 * Maps the widget's one-letter style code to its script name; S and any unrecognised code read
	 * as solid. Null when the field has no widget.
	 */
	public String jsGet_borderStyle(){
		Widget w = getWidget();
		if (w == null){
			return null;
		}
		
		switch (w.getBorderStyle()){
 			case 'B':
 				return "beveled";
 			case 'D':
 				return "dashed";
 			case 'I':
 				return "inset";
 			case 'U':
 				return "underline";
 			case 'S':
 			default:
 				return "solid";
 		}
	}
	
	public Integer jsGet_borderWidth(){
		return jsGet_lineWidth();
	}
	
	/**
	 * Gives the position of this field in the calculation order, matched by full name, or null
	 * when the field is not listed or there is no order. A field that is not of the form model throws on
	 * the cast.
	 */
	public Integer jsGet_calcOrderIndex(){
		com.solvalio.android.pdf.form.fields.FormField f = (com.solvalio.android.pdf.form.fields.FormField)formField;
		
		Vector fields = f.getAcroForm().getCalculationOrder();
		
		if (fields != null){
			for (int i = 0; i < fields.size(); i++){
				FormField cf = (FormField)fields.get(i);
				
				// Matching is by full field name, not by identity, so a different object for the
				// same field still matches; the first match gives the index.
				if (cf.getFullFieldName().equals(formField.getFullFieldName())){
					return new Integer(i);
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * Null for anything other than a text field of the form model; the limit is boxed from the
	 * field's stored maximum length.
	 */
	public Integer jsGet_charLimit(){
		if (formField instanceof TextFormField){
			return new Integer(((TextFormField)formField).getMaxLength());
		} else {
			return null;
		}
	}
	
	public Boolean jsGet_comb(){
		if (formField instanceof TextFormField && ((TextFormField)formField).hasCombFlag()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_commitOnSelChange(){
		if (formField instanceof ChoiceFormField){
			return ((ChoiceFormField)formField).isCommitOnSelChange();
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Maps the selected values to their indices. A single selection gives a plain number and
	 * several give an array. With no values, or a field that is not a choice field, the result is -1.
	 */
	public Object jsGet_currentValueIndices(){
		if (formField instanceof ChoiceFormField){
			ChoiceFormField f = (ChoiceFormField)formField;
			Vector vals = f.getValues();
			if (vals != null){
				int[] indices = f.getIndices(vals);
				
				if (indices.length == 1){
					return new Integer(indices[0]);
				} else {
					Integer[] retInt = new Integer[indices.length];
					for (int i = 0; i < indices.length; i++){
						retInt[i] = new Integer(indices[i]);
					}
					return retInt;
				}
			}
		}
		return new Integer(-1);
	}
	
	/**
	 * Only check box, radio group, choice and text fields of the form model have a default here;
	 * any other type gives null.
	 */
	public String jsGet_defaultValue(){
		if (formField instanceof CheckBoxFormField){
			return ((CheckBoxFormField)formField).getDefaultValue();
		} else if (formField instanceof RadioButtonGroupFormField){
			return ((RadioButtonGroupFormField)formField).getDefaultValue();
		} else if (formField instanceof ChoiceFormField){
			return ((ChoiceFormField)formField).getDefaultValue();
		} else if (formField instanceof TextFormField){
			return ((TextFormField)formField).getDefaultValue();
		} else {
			return null;
		}
	}
	
	public Boolean jsGet_delay(){
		return Boolean.FALSE;
	}
	
	/**
	 * Checks run in precedence order: hidden before not printable before no-view. A widget that is
	 * both hidden and not printable reads as hidden. Only the bound or first widget is read, even
	 * when the field has several.
	 */
	public Integer jsGet_display(){
		Widget w = getWidget();
		if (w.isHidden()){
			return Display.hidden;
		} else if (!w.isPrintable()) {
			return Display.noPrint;
		} else if (w.isNoView()){
			return Display.noView;
		} else {
			return Display.visible;
		}
	}
	
	public Boolean jsGet_doNotScroll(){
		if (formField instanceof TextFormField && ((TextFormField)formField).hasDoNotScrollFlag()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_doNotSpellCheck(){
		if (formField instanceof TextFormField){
			return ((TextFormField)formField).hasDoNotSpellCheckFlag();
		} else if (formField instanceof ComboFormField){
			return ((ComboFormField)formField).hasDoNotSpellCheckFlag();
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Object jsGet_doc(){
		return null;
	}
	
	public Boolean jsGet_editable(){
		if (formField instanceof ComboFormField && ((ComboFormField)formField).isEditable()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * For a check box, each widget's on value in widget order; for a radio group, the group's
	 * option list converted to text; any other type gives an empty array. Every check box widget
	 * is cast to WidgetCheckBox.
	 */
	public String[] jsGet_exportValues(){
		String[] ret;
		if (formField instanceof CheckBoxFormField){
			Vector opts = ((CheckBoxFormField)formField).getWidgets();
			ret = new String[opts.size()];
			
			for (int i = 0; i < opts.size(); i++){
				ret[i] = ((WidgetCheckBox)opts.get(i)).getOnValue();
			}
		} else if (formField instanceof RadioButtonGroupFormField){
			Vector opts = ((RadioButtonGroupFormField)formField).getOptions();
			ret = new String[opts.size()];
			
			for (int i = 0; i < opts.size(); i++){
				ret[i] = opts.get(i).toString();
			}
		} else {
			ret = new String[0];
		}
		
		return ret;
	}
	
	public Boolean jsGet_fileSelect(){
		if (formField instanceof TextFormField && ((TextFormField)formField).hasFileSelectFlag()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Converts the background of the bound or first widget into a script color array through
	 * Color.getJSColorArray.
	 */
	public Object[] jsGet_fillColor(){
		return Color.getJSColorArray(getWidget().getBackground());
	}
	
	/**
	 * A widget-bound Field reports only its own widget; otherwise the result is true when any one
	 * widget is hidden, and false when the field has none.
	 */
	public Boolean jsGet_hidden(){
		if (widget != null){
			return Boolean.valueOf(widget.isHidden());
		} else {
			boolean ret = false;
			for (int i = 0; i < formField.getWidgets().size(); i++){
				if (((Widget)formField.getWidgets().get(i)).isHidden()){
					ret = true;
				}
			}
			return Boolean.valueOf(ret);
		}
	}
	
	/**
	 * The float border width is truncated toward zero by the int cast, so 1.5 reads as 1;
	 * borderWidth returns the same value.
	 */
	public Integer jsGet_lineWidth(){
		return (int)getWidget().getBorderWidth();
	}
	
	public Boolean jsGet_multiline(){
		if (formField instanceof TextFormField && ((TextFormField)formField).isMultiLine()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_multipleSelection(){
		if (formField instanceof ListFormField && ((ListFormField)formField).isMultiSelect()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * For a widget-bound Field whose field has more than one widget, appends a dot and the
	 * widget's position, compared with equals: the third widget of field total gives total.2.
	 * Otherwise, or when no widget matches, the plain full name is returned.
	 */
	public String jsGet_name(){
		if (widget != null){
			if (formField.getWidgets().size() > 1){
				Vector wlist = formField.getWidgets();
				
				for (int i = 0; i < wlist.size(); i++){
					if (wlist.get(i).equals(widget)){
						return formField.getFullFieldName() + "." + i;
					}
				}
			}
			
		}
		
		return formField.getFullFieldName();
	}
	
	/**
	 * Counts display options of a choice field; a missing list or another field type gives 0.
	 */
	public Integer jsGet_numItems(){
		if (formField instanceof ChoiceFormField){
			Vector opts = ((ChoiceFormField)formField).getDisplayOptions();
			if (opts != null){
				return new Integer(opts.size());
			}
		}
		return new Integer(0);
	}
	
	/**
	 * Returns one page index for a single widget, an array for several, and -1 for none. Each
	 * widget is cast to WidgetAnnotation.
	 */
	public Object jsGet_page() throws PDFException{
		Vector widgets = formField.getWidgets();
		
		if (widgets != null && widgets.size() == 1){
			WidgetAnnotation w = (WidgetAnnotation)widgets.get(0);
			return new Integer(w.getPage().getPageIndex());
		} else if (widgets != null && widgets.size() > 1){
			Integer[] ret = new Integer[widgets.size()];
			
			for (int i = 0; i < widgets.size(); i++) {
				WidgetAnnotation w = (WidgetAnnotation)widgets.get(i);
				ret[i] = new Integer(w.getPage().getPageIndex());
			}
			
			return ret;
		}
		return new Integer(-1);
	}
	
	public Boolean jsGet_password(){
		if (formField instanceof TextFormField && ((TextFormField)formField).hasPasswordFlag()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Boolean jsGet_readonly(){
		return formField.isReadOnly()?Boolean.TRUE:Boolean.FALSE;
	}
	
	public Boolean jsGet_required(){
		if (formField.isRequired()){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
	public Object[] jsGet_strokeColor(){
		return Color.getJSColorArray(getWidget().getBorderColor());
	}
	
	public String jsGet_submitName(){
		return "";
	}
	
	/**
	 * Reads the text color from the field's font settings rather than from a widget; a field not
	 * of the form model throws on the cast.
	 */
	public Object[] jsGet_textColor(){
		return Color.getJSColorArray(((com.solvalio.android.pdf.form.fields.FormField)formField).getFontSettings().getTextColor());
	}
	
	/**
	 * Checks run in this order and the first match wins; a field that matches none of these types
	 * gives unknown.
	 */
	public String jsGet_type(){
		if (formField instanceof TextField){
			return "text";
		} else if (formField instanceof CheckBoxField){
			return "checkbox";
		} else if (formField instanceof RadioButtonGroupField){
			return "radiobutton";
		} else if (formField instanceof SignatureField){
			return "signature";
		} else if (formField instanceof ComboField){
			return "combobox";
		} else if (formField instanceof ListField){
			return "listbox";
		} else if (formField instanceof PushButtonField){
			return "button";
		} else {
			return "unknown";
		}
	}
	
	public String jsGet_userName(){
		return formField.getUserName();
	}
	
	/**
	 * Text values and a single choice value pass through JsValues.toJsValue; check box and radio
	 * values are returned as stored. Several choice values give a Java array and none give an
	 * empty string; a signature field gives signature once signed, else null.
	 */
	public Object jsGet_value(){
		if (formField instanceof TextField){
			return JsValues.toJsValue(((TextField)formField).getValue());
		} else if (formField instanceof CheckBoxField){
			return ((CheckBoxField)formField).getValue();
		} else if (formField instanceof RadioButtonGroupField){
			return ((RadioButtonGroupField)formField).getValue();
		} else if (formField instanceof SignatureField){
			if (((SignatureField)formField).hasBeenSigned()){
				return "signature";
			} else {
				return null;
			}
		} else if (formField instanceof ChoiceField){
			Vector vals = ((ChoiceField)formField).getValues();
			
			if (vals != null && vals.size() > 1){
				return vals.toArray();
			} else if (vals == null || vals.isEmpty()){
				return "";
			} else {
				// With exactly one value, that value is returned.
				return JsValues.toJsValue(vals.get(0).toString());
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Unlike value, a signature field always gives signature here, and all choice values are
	 * joined into one string by JsValues.toText; a choice field needs a non-null values list.
	 */
	public String jsGet_valueAsString(){
		if (formField instanceof TextField){
			return ((TextField)formField).getValue();
		} else if (formField instanceof CheckBoxField){
			return ((CheckBoxField)formField).getValue();
		} else if (formField instanceof RadioButtonGroupField){
			return ((RadioButtonGroupField)formField).getValue();
		} else if (formField instanceof SignatureField){
			return "signature";
		} else if (formField instanceof ChoiceField){
			return JsValues.toText(((ChoiceField)formField).getValues().toArray());
		} else {
			return null;
		}
	}
	
	/**
	 * Null or unknown names are ignored; a valid name is turned into its one-letter code and
	 * applied to each widget from getWidgetList.
	 */
	public void jsSet_borderStyle(String cstring){
		Vector wList = getWidgetList();
		if (!Field.Border.validate(cstring)){
			return;
		}
		
		for (int i = 0; i < wList.size(); i++){
			((Widget)wList.get(i)).setBorderStyle(Field.Border.getBorderStyleChar(cstring));
		}
	}
	
	public void jsSet_borderWidth(Integer width){
		jsSet_lineWidth(width);
	}
	
	/**
	 * Stores the limit on the field and copies it to each text widget, so the field and its
	 * widgets hold the same limit; non-text widgets are skipped.
	 */
	public void jsSet_charLimit(Integer charLimit){
		if (formField instanceof TextFormField){
			((TextFormField)formField).setMaxLength(charLimit);
			
			Vector widgets = formField.getWidgets();
			
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i) instanceof WidgetText){
					((WidgetText)widgets.get(i)).setMaxLength(charLimit);
				}
			}
		}
	}
	
	/**
	 * Null is ignored here, as in the other flag setters below that test b before use.
	 */
	public void jsSet_comb(Boolean b){
		if (formField instanceof TextFormField && b != null){
			((TextFormField)formField).setComb(b.booleanValue());
		}
	}
	
	public void jsSet_commitOnSelChange(Boolean b){
		if (formField instanceof ChoiceFormField){
			((ChoiceFormField)formField).setCommitOnSelChange(b);
		}
	}
	
	/**
	 * Accepts one number, a Java Number array or a script array and turns it into int indices by
	 * intValue, so 2.0 from a script becomes index 2 and fractions are cut off; any other argument
	 * is ignored. The field maps the indices back to values and stores those. Script array
	 * elements must be numbers, or the cast throws.
	 */
	public void jsSet_currentValueIndices(Object o) throws PDFException{
		if (formField instanceof ChoiceFormField){
			ChoiceFormField f = (ChoiceFormField)formField;
			
			int[] ints = null;
			if (o instanceof Number){
				ints = new int[] { ((Number)o).intValue() };
			} else if (o instanceof Number[]){
				Number[] numbers = (Number[])o;
				ints = new int[numbers.length];
				for (int i = 0; i < numbers.length; i++){
					ints[i] = numbers[i].intValue();
				}
			} else if (o instanceof NativeArray){
				Object[] numbers = ((NativeArray)o).toArray();
				ints = new int[numbers.length];
				for (int i = 0; i < numbers.length; i++){
					ints[i] = ((Number)numbers[i]).intValue();
				}
			} else {
				return;
			}
			
			Vector values = f.getValues(ints);
			f.setValues(values);
		}
	}
	
	/**
	 * Covers the same four field types as the getter; any other type ignores the value.
	 */
	public void jsSet_defaultValue(String def){
		if (formField instanceof CheckBoxFormField){
			((CheckBoxFormField)formField).setDefaultValue(def);
		} else if (formField instanceof RadioButtonGroupFormField){
			((RadioButtonGroupFormField)formField).setDefaultValue(def);
		} else if (formField instanceof ChoiceFormField){
			((ChoiceFormField)formField).setDefaultValue(def);
		} else if (formField instanceof TextFormField){
			((TextFormField)formField).setDefaultValue(def);
		} else {
			return;
		}
	}
	
	public void jsSet_delay(Boolean b){
		return;
	}
	
	/**
	 * Derives three flags per widget from one code. Traced: visible gives hidden false, noView
	 * false, printable true; hidden gives true, true, false; noView gives false, true, true;
	 * noPrint gives false, false, false. A null or unknown code gives the same flags as noPrint.
	 * Each result reads back as the same code through the display getter.
	 */
	public void jsSet_display(Integer d){
		Vector wList = getWidgetList();
		
		for (int i = 0; i < wList.size(); i++){
			Widget w = (Widget)wList.get(i);
			
			w.setHidden(Display.hidden.equals(d));
			
			boolean noView = false;
			
			if (Display.noView.equals(d) || Display.hidden.equals(d)){
				noView = true;
			}
			
			w.setNoView(noView);
			
			boolean print = false;
			
			if (Display.visible.equals(d) || Display.noView.equals(d)){
				print = true;
			}
			w.setPrintable(print);
		}
	}
	
	public void jsSet_doNotScroll(Boolean b){
		if (formField instanceof TextFormField && b != null){
			((TextFormField)formField).setDoNotScroll(b.booleanValue());
		}
	}
	
	public void jsSet_doNotSpellCheck(Boolean b){
		if (formField instanceof TextFormField && b != null){
			((TextFormField)formField).setDoNotSpellCheck(b);
		} else if (formField instanceof ComboFormField && b != null){
			((ComboFormField)formField).setDoNotSpellCheck(b.booleanValue());
		}
	}
	
	public void jsSet_editable(Boolean b){
		if (formField instanceof ComboFormField && b != null){
			((ComboFormField)formField).setEditable(b.booleanValue());
		}
	}
	
	/**
	 * Accepts a script array or a Java array. For a radio group the option list is emptied in
	 * place and refilled with the given values in their order.
	 */
	public void jsSet_exportValues(Object o){
		Object[] values;
		
		if (o instanceof NativeArray){
			values = ((NativeArray)o).toArray();
		} else {
			values = (Object[])o;
		}
		
		if (formField instanceof CheckBoxField){
			CheckBoxField f = (CheckBoxField)formField;
			
			Vector wlist = f.getWidgets();
			
			int psize = Math.max(values.length, wlist.size());
			
			for (int i = 0; i < psize; i++){
			}
			
		} else if (formField instanceof RadioButtonGroupField){
			RadioButtonGroupField f = (RadioButtonGroupField)formField;
			
			Vector options = f.getOptions();
			options.removeAllElements();
			
			for (int i = 0; i < values.length; i++){
				options.add(values[i]);
			}
		}
	}
	
	public void jsSet_fileSelect(Boolean b){
		if (formField instanceof TextFormField && b != null){
			((TextFormField)formField).setFileSelect(b.booleanValue());
		}
	}
	
	/**
	 * The color is converted from the same argument for each widget from getWidgetList and set as
	 * its background.
	 */
	public void jsSet_fillColor(Object o){
		Vector wList = getWidgetList();
		
		for (int i = 0; i < wList.size(); i++){
			((Widget)wList.get(i)).setBackground(Color.getJavaColor(JsValues.toColorArray(o)));
		}
	}
	
	/**
	 * A widget-bound Field changes only its widget; otherwise every widget of the field. Only the
	 * hidden flag changes, unlike the display setter. A null argument throws on unboxing.
	 */
	public void jsSet_hidden(Boolean hide){
		if (widget == null){
			for (int i = 0; i < formField.getWidgets().size(); i++){
				((Widget)formField.getWidgets().get(i)).setHidden(hide.booleanValue());
			}
		} else {
			widget.setHidden(hide.booleanValue());
		}
	}
	
	/**
	 * Applies the width as a float to each widget from getWidgetList; a null width throws on
	 * unboxing.
	 */
	public void jsSet_lineWidth(Integer lineWidth){
		Vector wList = getWidgetList();
		
		for (int i = 0; i < wList.size(); i++){
			((Widget)wList.get(i)).setBorderWidth(lineWidth.floatValue());
		}
	}
	
	public void jsSet_multipleSelection(Boolean b){
		if (formField instanceof ListFormField && b != null){
			((ListFormField)formField).setMultiSelect(b);
		}
	}
	
	public void jsSet_password(Boolean b){
		if (formField instanceof TextFormField && b != null){
			((TextFormField)formField).setPassword(b.booleanValue());
		}
	}
	
	public void jsSet_readonly(Boolean b){
		if (b != null){
			formField.setReadOnly(b.booleanValue());
		}
	}
	
	/**
	 * Casts to the form-model FormField to set the flag; null leaves it unchanged.
	 */
	public void jsSet_required(Boolean b){
		if (b != null){
			((com.solvalio.android.pdf.form.fields.FormField)formField).setRequired(b.booleanValue());
		}
	}
	
	public void jsSet_strokeColor(Object o){
		Vector wList = getWidgetList();
		
		for (int i = 0; i < wList.size(); i++){
			((Widget)wList.get(i)).setBorderColor(Color.getJavaColor(JsValues.toColorArray(o)));
		}
	}
	
	// Not implemented
	public void jsSet_submitName(String n){
		return;
	}
	
	/**
	 * Only fields of the form model take a text color; the converted color goes to the field, not
	 * to its widgets.
	 */
	public void jsSet_textColor(Object colorArr){
		if (formField instanceof com.solvalio.android.pdf.form.fields.FormField){
			((com.solvalio.android.pdf.form.fields.FormField)formField).setTextColor(Color.getJavaColor(JsValues.toColorArray(colorArr)));
		}
	}
	
	public void jsSet_userName(String name){
		formField.setUserName(name);
	}
	
	/**
	 * Blocks the calling script thread until the UI-thread edit has finished or 60 seconds pass,
	 * so a script that reads the value right after writing it sees the new value in the normal
	 * case. The edit marks applied when it ends, also when the setter fails; the setter's
	 * PDFException is then thrown here, to the script.
	 */
	public void jsSet_value(final Object value) throws PDFException{
		// Handed to the field setters as their done argument; the branch for other field types
		// sets it to 1. The wait below reads applied, not this array.
		final Integer[] done = { 0 };
		// Set in the Runnable's finally, so it turns true whether the setter returned or threw;
		// the script thread polls it.
		final AtomicBoolean applied = new AtomicBoolean();
		// Carries a PDFException from the UI thread back to the script thread.
		final PDFException[] failure = { null };
				
		EventDispatcher.getHostActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				String strVal;
				
				try {
					// A null value stays null instead of becoming the text null.
					if (value == null){
						strVal = null;
					} else {
						strVal = value.toString();
					}
					
					// Text fields receive their value through JsValues.toText rather than
					// toString.
					if (formField instanceof TextField){
						((TextFormField)formField).setValue(JsValues.toText(value), false, true, false, done);
					} else if (formField instanceof CheckBoxField){
						((CheckBoxFormField)formField).setValue(strVal, true, done);
					} else if (formField instanceof RadioButtonGroupField){
						((RadioButtonGroupFormField)formField).setValue(strVal, true, done);
					} else if (formField instanceof ChoiceField){
						
						// A Java array or a script array sets several values at once; any other
						// value sets one value from its text.
						if (value instanceof Object[]){
							Vector vals = new Vector(Arrays.asList((Object[])value));
							((ChoiceFormField)formField).setValues(vals, true, false, done);
						} else if (value instanceof NativeArray){
							Object[] arrVal = ((NativeArray)value).toArray();
							Vector vals = new Vector(Arrays.asList(arrVal));
							((ChoiceFormField)formField).setValues(vals, true, false, done);
						} else {
							((ChoiceFormField)formField).setValue(strVal, true, false, done);
						}
					} else {
						// Field types with no value setter have nothing to apply and mark done at
						// once.
						done[0] = 1;
					}
				} catch (PDFException e) {
					failure[0] = e;
				} finally {
					applied.set(true);
				}
			}
		});
		
		// Wait up to a minute for the UI thread to apply the value
		synchronized(this){
			// Polling every 100 ms up to 60000 ms gives at most about 600 checks while this
			// object's monitor is held. On timeout the method returns without error, even if the
			// edit later fails, since failure is thrown only once applied is true. An interrupt
			// ends the wait at once.
			long start = System.currentTimeMillis();
			
			while (!applied.get() && (System.currentTimeMillis() - start < 60000)){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		
		// Reading applied first makes the failure written before applied.set visible here through
		// the atomic flag's ordering.
		if (applied.get() && failure[0] != null){
			throw failure[0];
		}
	}
	
	/**
	 * Script-visible border-style names; validate and getBorderStyleChar serve the borderStyle
	 * setter, and the getters expose the same five constants as properties.
	 */
	public static class Border extends ScriptableObject {
		public static final String b = "beveled";
		public static final String d = "dashed";
		public static final String i = "inset";
		public static final String s = "solid";
		public static final String u = "underline";
		
		/**
		 * Exact, case-sensitive match against the five names; null is rejected.
		 */
		public static boolean validate(String str){
			return str != null && (str.equals(b) || str.equals(d) || str.equals(i) ||
					str.equals(s) || str.equals(u));
		}
		
		/**
		 * Reverse of the mapping in the borderStyle getter; unmatched input, solid included, gives
		 * S. Callers validate first, since a null string throws on equals.
		 */
		public static char getBorderStyleChar(String str){
			if (str.equals(d)){
				return 'D';
			} else if (str.equals(b)){
				return 'B';
			} else if (str.equals(i)) {
				return 'I';
			} else if (str.equals(u)){
				return 'U';
			} else {
				return 'S';
			}
		}
		
		@Override
		public String getClassName(){
			return "Field.Border";
		}
		
		public String jsGet_b(){
			return Border.b;
		}
		
		public String jsGet_d(){
			return Border.d;
		}
		
		public String jsGet_i(){
			return Border.i;
		}
		
		public String jsGet_s(){
			return Border.s;
		}
		
		public String jsGet_u(){
			return Border.u;
		}
	}
	
	/**
	 * Codes shared by the display getter and setter; the setter compares with equals, so its
	 * Integer argument matches by value rather than by identity.
	 */
	public static class Display extends ScriptableObject {
		public static final Integer visible = new Integer(0);
		public static final Integer hidden = new Integer(1);
		public static final Integer noView = new Integer(2);
		public static final Integer noPrint = new Integer(3);
		
		@Override
		public String getClassName(){
			return "Field.Display";
		}
		
		public Integer jsGet_hidden(){
			return hidden;
		}
		
		public Integer jsGet_noPrint(){
			return noPrint;
		}
		
		public Integer jsGet_noView(){
			return noView;
		}
		
		public Integer jsGet_visible(){
			return visible;
		}
	}
}
