/*
 * Turns exponent notation from the decimal patterns into superscript text. After
 * NumericLabelProvider formats a value, the first 'e' or 'E' splits the text into mantissa and
 * exponent. The two parts are rejoined with either the original letter or "x10", and the exponent
 * characters are raised with a SuperscriptSpan. Text with no exponent letter comes back unchanged,
 * so the scientific look appears only when the axis pattern produces exponents.
 */
package chart.label;

import android.text.SpannableStringBuilder;
import android.text.style.SuperscriptSpan;

public class ScientificLabelFormatter extends NumericLabelProvider
    {
        /**
         * Chooses "x10" as the separator when true and keeps the original exponent letter when
         * false.
         */
        private final boolean useX10;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        public ScientificLabelFormatter(boolean useX10) {
            this.useX10=useX10;
        }
        //---------------------------------------------------------------
        // Private methods
        //---------------------------------------------------------------
        private static int indexOfExponent(CharSequence input) {
            // Returns the index of the first 'e' or 'E', or -1 when there is none.
            int length=input.length();
            for(int index=0;index<length;++index) {
                char ch=input.charAt(index);
                if(ch=='e'||ch=='E') {
                    return index;
                }
            }
            return -1;
        }
        private static CharSequence applySuperscript(CharSequence input,boolean useX10) {
            int exponentIndex=indexOfExponent(input);
            if(exponentIndex==-1) {
                return input;
            }
            SpannableStringBuilder builder=new SpannableStringBuilder();
            CharSequence mantissa=input.subSequence(0,exponentIndex);
            // Everything after the letter counts as the exponent, so "1.2E-3" raises "-3", minus
            // sign included.
            CharSequence exponent=input.subSequence(exponentIndex+1,input.length());
            CharSequence separator;
            if(useX10) {
                separator="x10";
            }else {
                separator=String.valueOf(input.charAt(exponentIndex));
            }
            builder.append(mantissa).append(separator).append(exponent);
            // Raise the exponent digits that follow the separator
            int start=mantissa.length()+separator.length();
            int end=exponent.length()+start;
            builder.setSpan(new SuperscriptSpan(),start,end,33);
            return builder;
        }
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        @Override
        public CharSequence formatMinor(double value) {
            return applySuperscript(super.formatMinor(value),this.useX10);
        }
        @Override
        public CharSequence formatMajor(double value) {
            return applySuperscript(super.formatMajor(value),this.useX10);
        }
    }
