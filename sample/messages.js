var ISO_0200={
	MTI:{"name":"MTI","format":"fixed 4","encoding":"ascii","length":0,"type":"ISO","content":"0200"},
	BITMAP:{"name":"BITMAP","format":"bitmap","encoding":"ascii","length":1,"type":"ISO","content":"7020000000000000"},
	F2_PAN:{"name":"F2_PAN","format":"llvar ascii","encoding":"ascii","length":2,"type":"ISO","content":"4000001234567899"},
	F3_ProcessingCode:{"name":"F3_ProcessingCode","format":"fixed 6","encoding":"ascii","length":3,"type":"ISO","content":"000000"},
	F4_Amount:{"name":"F4_Amount","format":"fixed 12","encoding":"ascii","padding":"zeros","align":"right","length":4,"type":"ISO","content":"000000001000"},
	F11_STAN:{"name":"F11_STAN","format":"fixed 6","encoding":"ascii","padding":"zeros","align":"right","length":11,"type":"ISO","content":"000001"},
	F39_ResponseCode:{"name":"F39_ResponseCode","format":"fixed 2","encoding":"ascii","length":39,"type":"ISO","content":"00"}
}
