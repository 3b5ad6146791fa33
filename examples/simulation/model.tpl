# one-zone model, written by BOP from model.tpl
window_area BOP_window_area
insulation BOP_insulation
glazing BOP_glazing
u_glass BOP_u_glass
setpoint BOP_setpoint
