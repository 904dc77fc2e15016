/*
 * An EditText that can check its own text against a required flag and a regular expression, both
 * read from XML attributes. The attributes are read once in the three-argument constructor; the
 * shorter constructors first wrap the context in the Siem_Theme_EditText style. On failure,
 * validate sets the error text and the incorrect state, which onCreateDrawableState adds to the
 * drawable state so styles can react to it. onTextChanged registers a watcher that also
 * revalidates after each edit.
 */
package com.bravevo.softensiemandroid.componentes;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;

import com.bravevo.softensiemandroid.R;

public class SiemEditText extends AppCompatEditText implements Validatable {
    /**
     * Text plus multi-line. A single-line field replaces the input type only while it is still
     * exactly this value, so an inputType set in XML survives.
     */
    private static final int DEFAULT_INPUT_TYPE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    private static final int[] STATE_INCORRECT_ATTR = {R.attr.stateIncorrect};
    private static final int DEFAULT_STYLE_ATTR = R.attr.siemDefaultEdt;
    private static final int DEFAULT_STYLE = R.style.Siem_Theme_EditText;

    private String validationRule;
    private boolean isValidating;
    private boolean isStateIncorrect;
    private boolean isMatching;
    private boolean isRequired;
    private boolean isSingleLine;

    public SiemEditText(Context context, AttributeSet attrs) {
        this(new ContextThemeWrapper(context, DEFAULT_STYLE), attrs, DEFAULT_STYLE_ATTR);
    }

    public SiemEditText(Context context) {
        this(new ContextThemeWrapper(context, DEFAULT_STYLE), null);
    }

    public SiemEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without an AttributeSet, as with the one-argument constructor, nothing is read, every
        // flag stays false and validate throws.
        SiemView siemView = (attributeSet, defStyleAttr) -> {
            if (attributeSet != null) {
                TypedArray a = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.SiemEditText, defStyleAttr, DEFAULT_STYLE);
                try {
                    validationRule = a.getString(R.styleable.SiemEditText_siemValidationRule);
                    isStateIncorrect = a.getBoolean(R.styleable.SiemEditText_stateIncorrect, false);
                    isRequired = a.getBoolean(R.styleable.SiemEditText_siemRequired, false);
                    // An empty rule string counts as no rule.
                    isMatching = validationRule != null && !validationRule.isEmpty();
                    isValidating = isMatching || isRequired;
                    isSingleLine = a.getBoolean(R.styleable.SiemEditText_siemSingleLine, false);
                    processAttrShortcuts();
                } finally {
                    a.recycle();
                }
            }
        };

        siemView.load(attrs, defStyle);
    }

    /**
     * Executa uma função de observação para alterações de texto
     */
    public void onTextChanged(TextWatcher watcher) {
        if (watcher != null) {
            addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    watcher.watch(s, start, before, count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Revalidates after every edit, so the error and incorrect state appear while
                    // typing. It runs only when a rule or the required flag exists, since validate
                    // throws otherwise.
                    if (SiemEditText.this.isValidating) validate();
                }
            });
        }
    }

    @Override
    public boolean validate(String errMsg) {
        boolean isValid = true;

        if (!isValidating) {
            throw new RuntimeException("Nenhuma condição de validação foi definida no EditText.");
        }

        if (isRequired) {
            // Whitespace-only text counts as empty, because isEmpty trims first.
            isValid = !isEmpty();
        }

        // The rule runs unless the required check has failed. String.matches needs the whole
        // text to match, so the rule "\d+" rejects "12a".
        if (isValid && isMatching) {
            isValid = getText() != null && getText().toString().matches(validationRule);
        }

        if (!isValid) {
            onError(errMsg);
        }

        return isValid;
    }

    /**
     * Uses the err_required_edt string both for a missing value and for a rule mismatch.
     */
    @Override
    public boolean validate() {
        Context c = getContext();
        String msgErr = c.getString(R.string.err_required_edt);

        return validate(msgErr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isStateIncorrect) {
            // Asks for one extra slot so the stateIncorrect attribute can be merged in without
            // overflowing the array.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_INCORRECT_ATTR);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    /**
     * Atribui um estado incorreto visual (apenas style, sem validação)
     * @param stateIncorrect estado incorreto ou correto
     */
    public void setStateIncorrect(boolean stateIncorrect) {
        this.isStateIncorrect = stateIncorrect;
        // refreshDrawableState makes the view recompute its state through onCreateDrawableState,
        // so the new flag shows at once.
        clearFocus();
        refreshDrawableState();
    }

    private boolean isEmpty() {
        return getText() == null || getText().toString().trim().isEmpty();
    }

    private void processAttrShortcuts() {
        if (this.isSingleLine) {
            setMaxLines(1);
            setMinLines(1);

            if (getInputType() == DEFAULT_INPUT_TYPE) {
                setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    private void onError(String err) {
        setError(err);
        setStateIncorrect(true);
    }
}
