package com.dorlera.mediaplayer;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Wrapper for an {@link AbstractButton} that adds a few more API calls for accessing button
 * properties. The wrapped component can be accessed for whatever else might be needed.
 */
public final class ControlPanelButtonModel<T extends AbstractButton>
{
    private final T component;

    /**
     * The name identifies the component by its setName value, and it is made visible here, so
     * every new model starts out available.
     */
    ControlPanelButtonModel(T component, String componentName)
    {
        this.component = component;
        this.component.setName(componentName);
        this.component.setVisible(true);
    }

    public void addActionListener(ActionListener actionListener)
    {
        component.addActionListener(actionListener);
    }

    public T getComponent()
    {
        return component;
    }

    /**
     * Availability is simply the component's visibility, so hiding the wrapped component directly
     * also makes this return false.
     */
    public boolean isAvailable()
    {
        return component.isVisible();
    }

    public void removeActionListener(ActionListener actionListener)
    {
        component.removeActionListener(actionListener);
    }

    /**
     * @param isAvailable If true the button will be visible, otherwise it will not be
     * @return This object to permit chained calling
     */
    public ControlPanelButtonModel<T> setAvailable(boolean isAvailable)
    {
        component.setVisible(isAvailable);
        return this;
    }

    /**
     * Sets the normal and rollover icons of the button.
     */
    public ControlPanelButtonModel<T> setIcons(Icon icon, Icon rolloverIcon)
    {
        component.setIcon(icon);
        component.setRolloverIcon(rolloverIcon);
        return this;
    }

    /**
     * Sets the normal, selected and rollover icons of the button; the rollover icon is also
     * used as the rollover icon for the selected state.
     */
    public ControlPanelButtonModel<T> setIcons(Icon icon, Icon selectedIcon, Icon rolloverIcon)
    {
        component.setIcon(icon);
        component.setRolloverIcon(rolloverIcon);
        component.setSelectedIcon(selectedIcon);
        // Without this line the selected button would show no rollover icon.
        component.setRolloverSelectedIcon(rolloverIcon);
        return this;
    }

    /**
     * @param buttonLabel If not NULL it is used as the label for the button, else no label
     * @param toolTipText If not NULL it is used as the tooltip for the button, else no tooltip
     * @return This object to permit chained calling
     */
    public ControlPanelButtonModel<T> setText(String buttonLabel, String toolTipText)
    {
        component.setText(buttonLabel);
        component.setToolTipText(toolTipText);
        return this;
    }
}
