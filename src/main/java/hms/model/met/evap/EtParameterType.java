package hms.model.met.evap;

import hms.Messages;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameter types for the annual Et method, in display order set by the index.
 */
public enum EtParameterType implements hms.model.Descriptor {
    
    CONSTANT_RATE("Constant Et", "AnnualEt_Et_Rate", 0),
    /**
     * Placeholder value with index -1, so it sorts before the real parameters.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);
    
    /**
     * The key is saved in files, so renaming it breaks reading existing files.
     */
    private String _internalName; // internal name of the element possibly containing spaces. DO NOT TRANSLATE
    private String _noBlanksName; // name of the element guaranteed not to have spaces
    private String _displayStringKey; // display string key used for localization
    private int _orderIndex; // order ascending

    private EtParameterType(String name, String stringKey, int index) {
        _internalName = name;
        _displayStringKey = stringKey;
        _orderIndex = index;
        // The blank-free form is derived once, here, from the internal name.
        _noBlanksName = FileUtil.removeBlanks(name);
    }
    
    @Override
    public String getKey() {
        return _internalName;
    }
    
    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean b) {
        // When b is true, the label gets a method-name prefix, giving "<method> - <label>".
        String pre = b ? Messages.get("AnnualEt_Name") + " - " : "";
        return pre.concat(Messages.get(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return EtType.ANNUAL_EVAP;
    }
    
}
