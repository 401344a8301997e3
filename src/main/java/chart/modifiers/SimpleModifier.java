package chart.modifiers;

public abstract class SimpleModifier extends AxisModifierBase
{
    protected SimpleModifier()
    {
        super(null, null);
    }
}
