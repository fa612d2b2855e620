package com.ibm.aurora.rare.core.parameter.interfaces;

public interface IBindingParameter extends IScopeParameter
{
    // tag interface for binding parameters
}
